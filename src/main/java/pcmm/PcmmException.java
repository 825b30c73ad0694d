/*
 * Checked exception with a message, thrown when a serial link cannot connect.
 */
package pcmm;

public final class PcmmException extends Exception {
  public PcmmException(String message) {
    super(message);
  }

  public PcmmException() {
    ;
  }
}
