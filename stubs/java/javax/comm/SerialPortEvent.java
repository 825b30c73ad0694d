/*
 * Stand-in for the Java Communications API (javax.comm, not served): only the members
 * pcmm.JavaxPcmmLink calls, handing on to gnu.io (nrjavaserial).
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
  SerialPortEvent(SerialPort source) {
    super(source);
  }
}
