/*
 * Holds the serial parameters a link applies when it opens a port: port name, baud rate, flow
 * modes, data bits, stop bits and parity, all as gnu.io SerialPort constants. connect reads these
 * values and, if the port rejects them, writes the port's own values back. PortOpener sets the
 * port name before each attempt.
 */
package pcmm;

import gnu.io.SerialPort;

public final class SerialSettings {
  private String portName;

  private int baudRate;

  /**
   * There is no setter for either flow mode, so both keep the value given at construction.
   */
  private int inFlowMode;

  private int outFlowMode;

  private int dataBits;

  private int stopBits;

  private int parity;

  /**
   * The defaults are an empty port name, 57600 baud, no flow control, 8 data bits, 1 stop bit and
   * no parity. The port name must be set before connect.
   */
  public SerialSettings() {
    this(
        "", // port name
        57600, // baud rate
        SerialPort.FLOWCONTROL_NONE, // input flow control
        SerialPort.FLOWCONTROL_NONE, // output flow control
        SerialPort.DATABITS_8, // data bits
        SerialPort.STOPBITS_1, // stop bits
        SerialPort.PARITY_NONE); // parity
  }

  private SerialSettings(
      String portName, int baudRate, int inFlowMode, int outFlowMode, int dataBits, int stopBits,
      int parity) {
    this.portName = portName;
    this.baudRate = baudRate;
    this.inFlowMode = SerialPort.FLOWCONTROL_NONE;
    this.outFlowMode = SerialPort.FLOWCONTROL_NONE;
    this.dataBits = SerialPort.DATABITS_8;
    this.stopBits = SerialPort.STOPBITS_1;
    this.parity = SerialPort.PARITY_NONE;
  }

  public final void setPortName(String portName) {
    this.portName = portName;
  }

  public final String getPortName() {
    return portName;
  }

  public final void setBaudRate(int baudRate) {
    this.baudRate = baudRate;
  }

  public final int getBaudRate() {
    return baudRate;
  }

  public final int getInFlowMode() {
    return inFlowMode;
  }

  public final int getOutFlowMode() {
    return outFlowMode;
  }

  public final void setDataBits(int dataBits) {
    this.dataBits = dataBits;
  }

  public final int getDataBits() {
    return dataBits;
  }

  public final void setStopBits(int stopBits) {
    this.stopBits = stopBits;
  }

  public final int getStopBits() {
    return stopBits;
  }

  public final void setParity(int parity) {
    this.parity = parity;
  }

  public final int getParity() {
    return parity;
  }

}
