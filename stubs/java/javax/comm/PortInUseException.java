/*
 * Stand-in for the Java Communications API (javax.comm, not served): only the members
 * pcmm.JavaxPcmmLink calls, handing on to gnu.io (nrjavaserial).
 */
package javax.comm;

public class PortInUseException extends Exception {
  public PortInUseException(String message) {
    super(message);
  }
}
