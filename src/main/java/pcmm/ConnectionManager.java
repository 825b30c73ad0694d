/*
 * Finds a PCMM device by probing serial ports in parallel and keeps the resulting PcmmLink in
 * static fields. open creates one shared instance, whose constructor picks the link implementation
 * from mode, and then runs scan. scan starts a PortOpener thread per serial port and waits until
 * connected becomes true through setConnected or its tick limit runs out. It then interrupts every
 * prober. The static device and connected fields are what isConnected and close read, and the
 * optional JLabel shows progress text.
 */
package pcmm;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JLabel;

import sirius.AppState;
import sirius.tools.Log;

public final class ConnectionManager
{
  String portName;
  Map ports = new HashMap();
  SerialSettings settings = new SerialSettings();
  private static ConnectionManager instance = null;
  public static PcmmLink device = null;
  static boolean connected = false;
  JLabel statusLabel = null;
  int mode;
  int activeCount = 0;
  int waitTicks = 0;
  private boolean scanning = false;

  /**
   * Only the first call's mode and label take effect, because the instance is reused afterwards;
   * every call still runs a new scan and returns its link or null.
   */
  public static PcmmLink open(int mode,JLabel gui)
  {
    if (instance == null)
      instance = new ConnectionManager(mode,gui);

    return instance.scan();
  }

  private ConnectionManager(int mode,JLabel gui)
  {
    statusLabel = gui;
    this.mode = mode;
    if (mode == 0)
      device = new GnuPcmmLink(settings);
    else
      device = new JavaxPcmmLink(settings);
  }

  public static void setConnected(boolean value)
  {
    connected = value;
  }

  /**
   * Sets the wait counter the scan gives up on; PortOpener restarts it with 0 once a port has
   * opened, so the unlock gets its full time.
   */
  public void setWaitTicks(int ticks)
  {
    waitTicks = ticks;
  }

  public static boolean isConnected()
  {
    if (device == null)
    	connected=false;
    return connected;
  }

  private PcmmLink scan()
  {
    // A call made while a scan is running returns null at once instead of starting a second set of
    // probers.
    if(scanning) return null;
    	scanning = true;
    waitTicks = 0;
    Enumeration inlist = CommPortIdentifier.getPortIdentifiers();

    int i = 0;
    String wait = "Hledam zarizeni PCMM... ";

    if (statusLabel != null)
      statusLabel.setText(wait);

    List portIds = new ArrayList<Object>();

    while (inlist.hasMoreElements()) {
        portIds.add(inlist.nextElement());
    }

    //just serial
    for (i = portIds.size(); i > 0; i--)
    {
      CommPortIdentifier cpi = (CommPortIdentifier) portIds.get(i - 1);

      if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL)
      {
        activeCount++;
        PortOpener po = new PortOpener(this, cpi);
        ports.put(cpi.getName(), po);
        po.start();

        try
        {
          Thread.sleep(200);
        }
        catch (InterruptedException ex)
        {
          Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
        }
      }
    }

    while ((activeCount > 0) && (!connected))
    {
      try
      {
        Thread.sleep(500);
      }
      catch (InterruptedException ex)
      {
    	  Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
      }
      
      wait += ".";
      if (statusLabel != null)
        statusLabel.setText(wait);
      waitTicks++;
		// Without a reset, this allows 22 half-second ticks, about 11 seconds after the last
		// prober started.
		if (waitTicks > 21) {
			break;
		}
    }

    // A failed scan clears device, so the caller gets null.
    if (!connected)
      device = null;
    Set ents = ports.entrySet();
    Iterator it = ents.iterator();
    if (connected)
    {
      try {
          device.getWriter().write(0x36&0xFFFF);
		} catch (IOException e) {
			Log.logger.log(Level.INFO, "exception = " + e.getMessage());
		}
      if (statusLabel != null)
        statusLabel.setText(AppState.getInstance().translate("GlassesConnected"));
    }else
    {
      if (statusLabel != null)
      {
    	  // The not-connected text appears only after a 3 second pause.
    	  try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        statusLabel.setText(AppState.getInstance().translate("GlassesNotConnected"));
      }
    }
    
    // stop all port probing threads
    while (it.hasNext()) {
		Map.Entry pairs = (Map.Entry) it.next();
		PortOpener po = (PortOpener)pairs.getValue();
		Log.logger.log(Level.INFO, "kill:" + po.portId.getName());
		po.interrupted = true;
		po.interrupt();
	}
    scanning = false;
    return device;
  }

  public static PcmmLink close()
  {
    // Needs an open link and an existing instance; the method always returns null.
    device.close();
      if (instance.statusLabel != null)
        instance.statusLabel.setText(AppState.getInstance().translate("GlassesNotConnected"));
      connected = false;
      device = null;
   return null;
  }
}
