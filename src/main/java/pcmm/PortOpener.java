/*
 * Background thread that tries one serial port as a PCMM connection for a ConnectionManager. It
 * builds the link kind chosen by owner.mode, connects it, sends an unlock sequence and waits
 * briefly for the UNLOCK reply. If the module unlocks and interrupted is still false, the link is
 * published as ConnectionManager.device and marked connected; otherwise the link is closed. Unless
 * an unchecked exception escapes, run finishes by removing the port name from owner.ports and
 * decrementing activeCount.
 */
package pcmm;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import sirius.tools.Log;

public final class PortOpener extends Thread {
  public CommPortIdentifier portId;
  private PcmmLink link;
  /**
   * Set from outside to cancel the attempt. A link that unlocks after this is closed instead of
   * published.
   */
  public boolean interrupted = false;

  private ConnectionManager owner;

  public PortOpener(ConnectionManager owner, CommPortIdentifier portId) {
    this.owner = owner;
    this.portId = portId;
    // mode 0 selects the gnu.io link and any other value selects javax.comm; both share
    // owner.settings.
    if (owner.mode == 0) {
      link = new GnuPcmmLink(owner.settings);
    } else {
      link = new JavaxPcmmLink(owner.settings);
    }
  }

  @Override
  public final void run() {
    Log.pcmm.log(Level.INFO, portId.getName() + ",");

    try {
      // The shared settings receive this port's name first, because connect looks up the port by
      // that name.
      owner.settings.setPortName(portId.getName());
      link.connect();
      owner.setWaitTicks(0);
      owner.portName = portId.getName();
      if (owner.statusLabel != null)
        owner.statusLabel.setText(owner.portName);
      /**
       * overenie pripojeného modulu PCMM odoslaním príkazu a prijatím
       * odpovede
       **/
      final long displayOnTime = 32589123L;
      final long displayOffTime = 32589123L;
      try {
        /** porovnanie prijatého kódu "1" na základe odoslaného "l" **/
        OutputStream os;
        os = link.getWriter();
        os.write('L');
        // startRequest comes after the first byte. A reply byte arriving before it is only logged,
        // since serialEvent ignores bytes while nothing is awaited.
        link.startRequest(PcmmRequest.UNLOCK);
        os.write('l');
        os.write(1);
        os.write(3 * 165 + 2);
        os.write((int) (displayOffTime >> 8));
        os.write('C');

        // Up to 300 polls with 1 ms sleeps, so the loop normally gives up before the link's 800 ms
        // limit. checkTimeout is evaluated first, so the count only drops while a reply is still
        // awaited.
        int watchdog = 300;
        while (link.checkTimeout() && watchdog-- > 0) {
          try {
            Thread.sleep(1);
          } catch (InterruptedException e) {
            e.printStackTrace();
            break;
          }
        }

        // Fails when the polling ran out or the reply byte was not 1.
        if (watchdog <= 0 || !link.isUnlocked()) {
          link.close();
        } else {
          // toto nastane, len ak je unlocked a watchdog > 0
          if (!interrupted) {
            ConnectionManager.setConnected(true);
            ConnectionManager.device = link;
            os.write('6');
            Log.pcmm.log(Level.INFO, "Modul PCMM pripojen na " + portId.getName());

          } else {
            Log.pcmm.log(Level.INFO, "interupted! " + portId.getName());
            link.close();
          }

        }
      } catch (IOException e) {
        Log.pcmm.log(Level.INFO, "er1");
        e.printStackTrace();
        // A link that was already published as the device is left open.
        if (ConnectionManager.device != link)
          link.close();
      }
    } catch (PcmmException e) {
      Log.pcmm.log(Level.INFO, "er2");
      e.printStackTrace();
    }
    // Runs after success and after any caught failure, so the manager's count of active attempts
    // falls either way.
    owner.ports.remove(portId.getName());
    owner.activeCount--;
  }
}
