/*
 * Stand-in for the Java Communications API (javax.comm, not served): only the members
 * pcmm.JavaxPcmmLink calls, handing on to gnu.io (nrjavaserial).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public class SerialPort {
  public static final int FLOWCONTROL_NONE = gnu.io.SerialPort.FLOWCONTROL_NONE;

  private final gnu.io.SerialPort port;

  SerialPort(gnu.io.SerialPort port) {
    this.port = port;
  }

  public int getBaudRate() {
    return port.getBaudRate();
  }

  public int getDataBits() {
    return port.getDataBits();
  }

  public int getStopBits() {
    return port.getStopBits();
  }

  public int getParity() {
    return port.getParity();
  }

  public int getFlowControlMode() {
    return port.getFlowControlMode();
  }

  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
      throws UnsupportedCommOperationException {
    try {
      port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
    } catch (gnu.io.UnsupportedCommOperationException e) {
      throw new UnsupportedCommOperationException(e.getMessage());
    }
  }

  public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
    try {
      port.setFlowControlMode(mode);
    } catch (gnu.io.UnsupportedCommOperationException e) {
      throw new UnsupportedCommOperationException(e.getMessage());
    }
  }

  public OutputStream getOutputStream() throws IOException {
    return port.getOutputStream();
  }

  public InputStream getInputStream() throws IOException {
    return port.getInputStream();
  }

  public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
    // Each gnu.io event becomes a SerialPortEvent that holds only this port; its type and old and
    // new values are dropped, unlike in javax.comm, whose events carry them.
    port.addEventListener(event -> listener.serialEvent(new SerialPortEvent(this)));
  }

  public void notifyOnDataAvailable(boolean enable) {
    port.notifyOnDataAvailable(enable);
  }

  public void removeEventListener() {
    port.removeEventListener();
  }

  public void close() {
    port.close();
  }
}
