/*
 * Stand-in for the Java Communications API (javax.comm, not served): only the members
 * pcmm.JavaxPcmmLink calls, handing on to gnu.io (nrjavaserial).
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
  public UnsupportedCommOperationException(String message) {
    super(message);
  }
}
