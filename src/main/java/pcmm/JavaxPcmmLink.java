/*
 * Drives a PCMM module over a serial port through the javax.comm library, with the same request
 * handling as the gnu.io link. connect opens the port, applies the settings, wraps the output in a
 * CommandWriter and subscribes this object to data-available events. The caller writes a command,
 * calls startRequest naming the expected reply and polls checkTimeout. serialEvent runs on the
 * port's event thread and parses incoming bytes into the value for that request until the reply
 * ends, then clears waiting. Results are read through the getters afterwards, and close frees the
 * port.
 */
package pcmm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import sirius.tools.Log;

public final class JavaxPcmmLink implements
        CommPortOwnershipListener,
        SerialPortEventListener, PcmmLink {
  /**
   * Shared with the caller. connect reads the port name and parameters here, and overwrites them
   * with the port's values when the port refuses them.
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
   * Raised by checkTimeout when the limit passes, and lowered again by startRequest.
   */
  private boolean timedOut = false;

  public final boolean isTimedOut() {
    return timedOut;
  }

  /**
   * Skontroluje, či požiadavka na odoslanie/prijatie odpovedi nevypršala.
   */
  public final boolean checkTimeout() {
    // The limit is 800 ms from startRequest while no reply has completed. After that, waiting is
    // cleared and timedOut is set, and this keeps returning false until the next startRequest.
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
   * Volatile because startRequest and checkTimeout write it on the caller's thread while
   * serialEvent writes it on the event thread. True while a reply is outstanding.
   */
  private volatile boolean waiting;
  private PcmmRequest request;

  /**
   * Outcome of the most recent UNLOCK reply. It is unchanged until the next one arrives.
   */
  private volatile boolean unlocked;

  private long timeValue;
  private StringBuffer versionBuffer;
  private int onTime;
  private int offTime;
  /**
   * Reset only when a reply ends, never by startRequest. Bytes of a timed-out request therefore
   * carry over toward the 20 after which each further byte logs a read error.
   */
  private int errorCount = 0;
  private long requestStart;
  /**
   * Updated only when a reply completes. Before that it holds the previous reply's time, so
   * getElapsed describes the current request only once waiting is false.
   */
  private long replyTime;
  /**
   * Receives each incoming byte as a decimal number plus a comma, and most completed replies also
   * add the request name.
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
    // Gives a String copy of the version characters gathered so far.
    return "" + versionBuffer;
  }

  /**
   * Začne požiadavku. Nastaví na 0 hodnoty premenných, do ktorých sa má vložiť
   * prijatá hodnota.
   */
  public final void startRequest(PcmmRequest request) {
    // serialEvent accumulates the reply into one of these fields, so it has to start from zero or
    // empty. UNLOCK and YESNO keep no value to reset.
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
    // Writing the volatile waiting after the other fields publishes them to the event thread,
    // which checks waiting before reading request.
    waiting = true;
    timedOut = false;
  }

  /**
   * Only stores the settings and allocates buffers. Writer and input stay null until connect.
   */
  public JavaxPcmmLink(SerialSettings settings) {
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
      // The owner name is SerialPCMM followed by a random number from 0 to 10000, and the open
      // waits up to 10000 ms for another owner to let go.
      port = (SerialPort) portId.open("SerialPCMM" + Math.round(Math.random() * 10000), 10000);
    } catch (PortInUseException e) {
      throw new PcmmException(e.getMessage());
    }

    try {
      try {
        // These are the port's current parameters, remembered so settings can be rolled back to
        // them.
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
          // The settings now describe what the port accepts, yet the connect attempt still fails
          // below.
          settings.setBaudRate(brRollback);
          settings.setDataBits(dbitsRollback);
          settings.setStopBits(sbitsRollback);
          settings.setParity(parRollback);
          throw new PcmmException("Unsupported parameter");
        }

        try {
          // The two flow modes are bit flags combined by OR into one request.
          port.setFlowControlMode(settings.getInFlowMode() | settings.getOutFlowMode());
        } catch (UnsupportedCommOperationException e) {
          throw new PcmmException("Unsupported flow control");
        }
      } catch (PcmmException e) {
        // Closing here means a configuration failure never leaves the port held.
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
      // Enables the data-available notification that drives serialEvent. Without it, incoming
      // bytes would go unread.
      port.notifyOnDataAvailable(true);

      try {
        // Overrides the flow mode set above with none. A rejection is only printed and does not
        // fail connect.
        port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      } catch (UnsupportedCommOperationException e) {
        e.printStackTrace();
      }

      // Lets ownershipChange report when another program wants the port.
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
    // If the port was never opened, only input and writer are nulled. An IOException on the writer
    // skips closing input, but the port is still closed.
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
   * Executes on the event thread, ignores which event fired and reads while bytes are available. A
   * single call can therefore finish one reply and go on to see later bytes.
   */
  public final void serialEvent(SerialPortEvent event) {
    int data, i = 0;

    try {
      while (input.available() > 0) {
        try {
          if ((data = input.read()) == -1)
            return;
          rawLog.append(data + ",");
          // Carriage returns (13) are skipped, and anything received while no request is pending
          // only goes to rawLog.
          if (data == 13 || !waiting)
            continue;

          switch (request) {
          // Any byte other than a carriage return finishes UNLOCK. Only the value 49 marks the
          // module unlocked.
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

          // The first byte finishes YESNO and is otherwise discarded.
          case YESNO:
            replyTime = System.currentTimeMillis();
            waiting = false;
            rawLog.append(request + ",");
            break;

          case TIME:

            // Each byte except LF is treated as a digit without checking its range. For bytes 7,
            // 5, LF, timeValue becomes 7, then 75.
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
              // The version is complete at LF or at its eighth character. Anything following the
              // eighth arrives with waiting false and is only logged.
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

            // Bytes 48 to 57 extend the number, and the first other byte ends it. For 9, 0, LF,
            // onTime becomes 9, then 90.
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

            // The same digit rule applies here. For example, 1, 5, LF gives offTime 15.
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

            // The same digit rule applies to the AD reading. For 5, 1, 2, CR, LF the result is
            // 512, with the CR ignored and the LF ending it.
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
      // If available() fails, the trace is printed and the port is not closed.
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
    // Other ownership events are ignored, and the port stays held.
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
