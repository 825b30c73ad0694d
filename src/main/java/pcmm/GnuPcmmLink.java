/*
 * Drives a PCMM module over a serial port through the gnu.io library. connect opens and configures
 * the port, wraps its output in a CommandWriter and registers this object for data-available
 * events. A caller writes a command through getWriter, calls startRequest with the reply it
 * expects and polls checkTimeout. Meanwhile serialEvent, on the port's event thread, parses
 * incoming bytes into the field for the current request and clears waiting when the reply is
 * complete. The caller then reads the parsed value through the getters, and close releases the
 * port.
 */
package pcmm;

import gnu.io.CommPortIdentifier;
import gnu.io.CommPortOwnershipListener;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import sirius.tools.Log;

public final class GnuPcmmLink implements
        CommPortOwnershipListener,
        SerialPortEventListener, PcmmLink {
  /**
   * Shared with the caller. connect reads the port name and parameters from it, and writes the
   * port's own values back into it when the port rejects them.
   */
  private SerialSettings settings;

  private CommPortIdentifier portId;

  private SerialPort port;

  private InputStream input;

  private CommandWriter writer;

  private StringBuffer writeBuffer;

  private boolean open;

  private int adValue;

  /**
   * Set by checkTimeout when a reply misses the limit, and cleared by startRequest.
   */
  private boolean timedOut = false;

  public final boolean isTimedOut() {
    return timedOut;
  }

  /**
   * Skontroluje, či požiadavka na odoslanie/prijatie odpovedi nevypršala.
   */
  public final boolean checkTimeout() {
    // The limit is 800 ms from startRequest while no reply has completed. Once it has passed,
    // waiting is cleared and timedOut is set, so this returns false from then on until the next
    // startRequest.
    if (waiting && System.currentTimeMillis() - requestStart > 800) {
      Log.pcmm.log(Level.WARNING, "Error while receiving - " + request);
      switch (request) {
      case TIME:
        Log.pcmm.log(Level.WARNING, "time = " + timeValue);
        break;
      case VERSION:
        Log.pcmm.log(Level.WARNING, "version = " + versionBuffer);
        break;
      case ON_TIME:
        Log.pcmm.log(Level.WARNING, "ON_TIME = " + onTime);
        break;
      case OFF_TIME:
        Log.pcmm.log(Level.WARNING, "OFF_TIME = " + offTime);
        break;
      case AD:
        Log.pcmm.log(Level.WARNING, "ad = " + adValue);
      default:
        break;
      }
      waiting = false;
      timedOut = true;
    }
    return waiting;
  }

  /**
   * Written by the polling thread (startRequest, checkTimeout) and by the event thread
   * (serialEvent), so it is volatile. True means a reply is still expected.
   */
  private volatile boolean waiting;
  private PcmmRequest request;

  /**
   * Result of the last UNLOCK reply. It keeps its value until another UNLOCK reply arrives.
   */
  private volatile boolean unlocked;

  private long timeValue;
  private StringBuffer versionBuffer;
  private int onTime;
  private int offTime;
  /**
   * Counts bytes taken into a value and is reset only when a reply ends, not by startRequest.
   * Bytes from a request that timed out therefore still count toward the 20 after which each
   * further byte logs a read error.
   */
  private int errorCount = 0;
  private long requestStart;
  /**
   * Set when a reply completes. Until then it still holds the previous reply's time, so getElapsed
   * only describes the current request after waiting has cleared.
   */
  private long replyTime;
  /**
   * Every received byte is appended here as its decimal value and a comma, and most completed
   * replies also add the request name.
   */
  private StringBuffer rawLog;

  public final PcmmRequest getRequest() {
    return request;
  }

  public final boolean isUnlocked() {
    return unlocked;
  }

  public final long getTimeValue() {
    return timeValue;
  }

  public final String getVersion() {
    // Returns a String copy of the characters collected so far.
    return "" + versionBuffer;
  }

  /**
   * Začne požiadavku. Nastaví na 0 hodnoty premenných, do ktorých sa má vložiť
   * prijatá hodnota.
   */
  public final void startRequest(PcmmRequest request) {
    // The field for the expected value is reset because serialEvent builds it up one byte at a
    // time. UNLOCK and YESNO have nothing to reset.
    this.request = request;
    switch (this.request) {
    case TIME:
      timeValue = 0;
      break;
    case VERSION:
      versionBuffer.setLength(0);
      break;
    case ON_TIME:
      onTime = 0;
      break;
    case OFF_TIME:
      offTime = 0;
      break;
    case AD:
      adValue = 0;
    default:
      break;
    }
    requestStart = System.currentTimeMillis();
    // waiting is written last. As a volatile write, it makes the request and the reset value
    // visible to the event thread, which reads waiting before it reads request.
    waiting = true;
    timedOut = false;
  }

  /**
   * No port is opened here, so getWriter and getInput return null until connect succeeds.
   */
  public GnuPcmmLink(SerialSettings settings) {
    this.settings = settings;
    versionBuffer = new StringBuffer(20);
    open = false;
    rawLog = new StringBuffer();
    writeBuffer = new StringBuffer();
  }

  /**
   * Nadviaže spojenie s PCMM cez COM port.
   */
  public final void connect() throws PcmmException {
    try {
      portId = CommPortIdentifier.getPortIdentifier(settings.getPortName());
    } catch (NoSuchPortException e) {
      throw new PcmmException(e.getMessage());
    }

    try {
      // Opens with the owner name SerialPCMM plus a random number from 0 to 10000, waiting up to
      // 10000 ms if another owner holds the port.
      port = (SerialPort) portId.open("SerialPCMM" + Math.round(Math.random() * 10000), 10000);
    } catch (PortInUseException e) {
      throw new PcmmException(e.getMessage());
    }

    try {
      try {
        // The port's current parameters are kept so they can be written back into settings if the
        // requested ones are rejected.
        int brRollback = port.getBaudRate();
        int dbitsRollback = port.getDataBits();
        int sbitsRollback = port.getStopBits();
        int parRollback = port.getParity();
        int flowRollback = port.getFlowControlMode();
        /**
         * vyskúšaj nastavenia z profilu; ak ich port nepodporuje, vráť do
         * profilu pôvodné hodnoty portu
         */
        try {
          port.setSerialPortParams(settings.getBaudRate(), // baud rate - priamo
                                                           // z nastavenia
              settings.getDataBits(), // data bits
              settings.getStopBits(), // stop bits
              settings.getParity()); // parity
        } catch (UnsupportedCommOperationException e) {
          // After this the settings hold values the port accepts, but connect still fails with the
          // exception below.
          settings.setBaudRate(brRollback);
          settings.setDataBits(dbitsRollback);
          settings.setStopBits(sbitsRollback);
          settings.setParity(parRollback);
          throw new PcmmException("Unsupported parameter");
        }

        try {
          // The input and output flow modes are bit flags, so OR-ing them requests both.
          port.setFlowControlMode(settings.getInFlowMode() | settings.getOutFlowMode());
        } catch (UnsupportedCommOperationException e) {
          throw new PcmmException("Unsupported flow control");
        }
      } catch (PcmmException e) {
        // Any configuration failure closes the port before the exception leaves, so a failed
        // connect does not keep the port owned.
        port.close();
        throw e;
      }

      try {
        // vytvor komponenta komunikacnych streamov rozhrani RS232
        // integruj obsluhu udalosti(eventov) v ramci tejto komponenty
        final OutputStream os = port.getOutputStream();
        writer = new CommandWriter(os, writeBuffer);
        input = port.getInputStream();
      } catch (IOException e) {
        port.close();
        throw new PcmmException("Error opening i/o streams");
      }

      try {
        port.addEventListener(this);
      } catch (TooManyListenersException e) {
        port.close();
        throw new PcmmException("too many listeners added");
      }
      // Without this the port raises no data-available events, and serialEvent would never run for
      // incoming bytes.
      port.notifyOnDataAvailable(true);

      try {
        // Flow control is then set to none, whatever mode was chosen above. If the port rejects
        // this, the trace is printed and connect still succeeds.
        port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      } catch (UnsupportedCommOperationException e) {
        e.printStackTrace();
      }

      // Registering lets ownershipChange log when another program asks for the port.
      portId.addPortOwnershipListener(this);
      open = true;
    } catch (PcmmException e) {
      // The port is closed already; close() then only clears the references.
      port = null;
      throw e;
    }
  }

  public final void close() {
    open = false;
    // When connect never succeeded, port is null and only input and writer are cleared. An
    // IOException while closing the writer skips input.close, but the port is still released.
    if (port != null) {
      try {
        writer.close();
        input.close();
      } catch (IOException e) {
        Log.pcmm.log(Level.WARNING, e.getMessage());
      }

      portId.removePortOwnershipListener(this);

      if (port != null)
        port.removeEventListener();
      port.close();
      port = null;
    }
    input = null;
    writer = null;
  }

  public final boolean isOpen() {
    return open;
  }

  /**
   * Runs on the port's event thread. It ignores the event type and drains every byte available
   * now, so one event may complete a reply and also see the bytes after it.
   */
  public final void serialEvent(SerialPortEvent event) {
    int data, i = 0;

    try {
      while (input.available() > 0) {
        try {
          if ((data = input.read()) == -1)
            return;
          rawLog.append(data + ",");
          // Carriage returns (13) are dropped, and bytes arriving while no reply is expected are
          // only logged.
          if (data == 13 || !waiting)
            continue;

          switch (request) {
          // The first byte other than a carriage return completes an UNLOCK reply, whether or not
          // it is 1.
          case UNLOCK:
            // odpoved "1" (ASCII 49) znamena odomknute PCMM
            replyTime = System.currentTimeMillis();
            if (data == 49) {
              waiting = false;
              unlocked = true;
            } else {
              waiting = false;
              unlocked = false;
            }

            rawLog.append(request + ",");
            break;

          // Any byte completes YESNO, and its value is not kept.
          case YESNO:
            replyTime = System.currentTimeMillis();
            waiting = false;
            rawLog.append(request + ",");
            break;

          case TIME:

            // Every byte except LF is taken as an ASCII digit with no range check. For 1, 2, LF
            // the value goes 0*10+1 = 1, then 1*10+2 = 12, and the LF completes it.
            if (data != 10) { // LF
              timeValue = timeValue * 10 + data - 48;
              errorCount++;
              if (errorCount > 20) {
                Log.pcmm.log(Level.WARNING, "TIME read error");
              }
            } else { // (char)data == 10
              errorCount = 0;
              replyTime = System.currentTimeMillis();
              waiting = false;
              rawLog.append(request + ",");
            }

            break;

          case VERSION:

            if (data != 10) { // LF
              versionBuffer.append((char) data);
              // A VERSION reply ends at LF or at its eighth character, whichever comes first.
              // Bytes after the eighth arrive with waiting false and are only logged.
              if (versionBuffer.length() >= 8) {
                Log.pcmm.log(Level.INFO, "version length:" + versionBuffer.length());
                replyTime = System.currentTimeMillis();
                waiting = false;
                rawLog.append(request + ",");
              }
              errorCount++;
              if (errorCount > 20) {
                Log.pcmm.log(Level.WARNING, "VERSION read error");
              }
            } else { // (char)data == 10
              errorCount = 0;
              Log.pcmm.log(Level.INFO, "version length:" + versionBuffer.length());
              replyTime = System.currentTimeMillis();
              waiting = false;
              rawLog.append(request + ",");
            }

            break;

          case ON_TIME:

            // Only ASCII 48 to 57 add a digit, and any other byte ends the reply. For 4, 5, LF,
            // onTime becomes 4, then 45.
            if (data >= 48 && data <= 57) {
              onTime = onTime * 10 + (data - 48);
              errorCount++;
              if (errorCount > 20) {
                Log.pcmm.log(Level.WARNING, "ON_TIME read error");
              }
            } else {
              errorCount = 0;
              replyTime = System.currentTimeMillis();
              waiting = false;
              rawLog.append(request + ",");
            }

            break;

          case OFF_TIME:

            errorCount++;
            if (errorCount > 20) {
              Log.pcmm.log(Level.WARNING, "OFF_TIME read error");
            }

            // Same digit parsing as ON_TIME. For example, 3, 0, 0, LF leaves offTime at 300.
            if (data >= 48 && data <= 57) {
              offTime = offTime * 10 + (data - 48);
            } else {
              errorCount = 0;
              replyTime = System.currentTimeMillis();
              waiting = false;
            }

            break;

          case AD:

            errorCount++;
            if (errorCount > 20) {
              Log.pcmm.log(Level.WARNING, "AD read error");
            }

            // Same digit parsing for the AD reading. For 1, 0, 2, 3, CR, LF the result is 1023:
            // the CR is skipped and the LF ends the reply.
            if (data >= 48 && data <= 57) {
              adValue = adValue * 10 + (data - 48);
            } else {
              errorCount = 0;
              replyTime = System.currentTimeMillis();
              waiting = false;
              rawLog.append(request + ",");
            }

            break;
          }
        } catch (IOException e) {
          // want to signal: you lost the port
          close();
          return;
        }

      }
    } catch (IOException e) {
      // A failure of available() is only printed, and the port stays open.
      e.printStackTrace();
    }
  }

  public final long getElapsed() {
    return replyTime - requestStart;
  }

  /**
   * Zaloguje, ked iny program ziada o tento port.
   * 
   * @see CommPortOwnershipListener
   */
  public final void ownershipChange(final int type) {
    // Only ownership requests from other programs are logged, and the port is not given up.
    if (type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED) {
      Log.pcmm.log(Level.INFO, "sbIn - PORT_OWNERSHIP_REQUESTED");
    }
  }

  public final CommandWriter getWriter() {
    return writer;
  }

  public final int getAdValue() {
    return adValue;
  }

  public final StringBuffer getRawLog() {
    return rawLog;
  }

  public final StringBuffer getWriteBuffer() {
    return writeBuffer;
  }

  public final InputStream getInput() {
    return input;
  }

}
