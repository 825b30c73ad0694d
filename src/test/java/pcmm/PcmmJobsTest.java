package pcmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sirius.AppState;
import sirius.dialog.UploadFirmwareDialog;
import stubs.module.PcmmModule;

/**
 * The module jobs over socat pseudo-terminal pairs: A with the module stand-in at v10, found by the
 * scan (its link kind set by the first scan in this JVM), B at v11 with the gnu.io and the
 * javax.comm link opened directly, C silent until a test starts its module, D at v10 going away
 * mid-upload.
 */
public class PcmmJobsTest {
  private static File dir;
  private static Process socatA, socatB, socatC;
  private static StringWriter logA = new StringWriter(), logB = new StringWriter(), logC = new StringWriter();

  /** A socat pair: the near end NAME and the far end NAME.far. */
  private static Process pair(String name) throws Exception {
    File near = new File(dir, name), far = new File(dir, name + ".far");
    Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near, "pty,raw,echo=0,link=" + far).start();
    for (int i = 0; i < 50 && !(near.exists() && far.exists()); i++) {
      Thread.sleep(100);
    }
    return socat;
  }

  private static void module(String name, StringWriter log, int version) throws IOException {
    File far = new File(dir, name + ".far");
    new Thread(new PcmmModule(new FileInputStream(far), new FileOutputStream(far), new PrintWriter(log, true), version)).start();
  }

  /** The pseudo-terminal itself (/dev/pts/N): gnu.io's native code overflows on long paths. */
  private static String port(String name) throws IOException {
    String path = new File(dir, name).getCanonicalPath();
    System.setProperty("gnu.io.rxtx.SerialPorts", path);
    return path;
  }

  @BeforeClass
  public static void start() throws Exception {
    dir = Files.createTempDirectory("pcmm").toFile();
    socatA = pair("pcmmA");
    socatB = pair("pcmmB");
    socatC = pair("pcmmC");
    module("pcmmA", logA, 10);
    module("pcmmB", logB, 11);
    AppState.config.remove("isLinux");
  }

  @AfterClass
  public static void stop() throws InterruptedException {
    if (ConnectionManager.isConnected()) {
      ConnectionManager.close();
    }
    for (Process socat : new Process[] {socatA, socatB, socatC}) {
      if (socat != null) {
        socat.destroy();
        socat.waitFor();
      }
    }
    dir.delete();
    System.clearProperty("gnu.io.rxtx.SerialPorts");
  }

  private static void waitReply(PcmmLink link) throws InterruptedException {
    while (link.checkTimeout()) {
      Thread.sleep(5);
    }
    assertFalse("timed out: " + link.getRequest(), link.isTimedOut());
  }

  private static void waitFor(StringWriter log, String text) throws InterruptedException {
    for (int i = 0; i < 100 && !log.toString().contains(text); i++) {
      Thread.sleep(20);
    }
    assertTrue(log.toString(), log.toString().contains(text));
  }

  /** Scans for module A; a scan another test left running gives null at first. */
  private static SerialTerminal connect() throws Exception {
    return connect("pcmmA");
  }

  private static SerialTerminal connect(String name) throws Exception {
    port(name);
    SerialTerminal terminal = new SerialTerminal(null);
    for (int i = 0; i < 60 && terminal.link == null; i++) {
      terminal.run();
      Thread.sleep(terminal.link == null ? 500 : 0);
    }
    return terminal;
  }

  @Test
  public void terminalFindsTheModuleAndSendsTheLight() throws Exception {
    // a mode set with no link is neither sent nor kept; set again once there is one, it goes out
    SerialTerminal early = new SerialTerminal(null);
    early.setMode((short) 1);
    SerialTerminal terminal = connect();
    early.link = terminal.link;
    early.setMode((short) 1);
    waitFor(logA, "mode x");
    assertTrue(terminal.isConnected());
    waitFor(logA, "unlocked");

    terminal.setPendingValue(300);
    terminal.sendTimedValue(1.0, true);
    assertTrue(terminal.getStatusBuffer().toString(), terminal.getStatusBuffer().toString().endsWith("112,1,44,110,0,0,38,37,"));
    waitFor(logA, "focus 300");
    waitFor(logA, "flash n at 1.000 s (9765 ticks)");
  }

  @Test
  public void linksParseTheModuleReplies() throws Exception {
    String near = port("pcmmB");
    assertTrue(SerialTerminal.listSerialPorts().contains(near));
    SerialSettings settings = new SerialSettings();
    settings.setPortName(near);
    // the second link opens the port the first one closed
    for (PcmmLink link : new PcmmLink[] {new GnuPcmmLink(settings), new JavaxPcmmLink(settings)}) {
      // data bits the port refuses: connect fails, close is safe, the next connect takes the port's own
      settings.setDataBits(9);
      try {
        link.connect();
        fail();
      } catch (PcmmException e) {
        link.close();
      }
      linkParsesTheModuleReplies(link);
      link.close();
    }
  }

  private static void linkParsesTheModuleReplies(PcmmLink link) throws Exception {
    link.connect();

    link.startRequest(PcmmRequest.UNLOCK);
    link.getWriter().write(new byte[] {'l', 1, (byte) 0xF1, 0x45, 'C'});
    waitReply(link);
    assertTrue(link.isUnlocked());

    link.startRequest(PcmmRequest.VERSION);
    link.getWriter().write('i');
    waitReply(link);
    assertEquals("pcmm v11", link.getVersion());

    link.getWriter().write('s');
    Thread.sleep(500);
    link.startRequest(PcmmRequest.TIME);
    link.getWriter().write('g');
    waitReply(link);
    assertTrue("" + link.getTimeValue(), link.getTimeValue() > 0.2 * 9765 && link.getTimeValue() < 3 * 9765);

    link.startRequest(PcmmRequest.AD);
    link.getWriter().write('w');
    waitReply(link);
    assertTrue(logB.toString(), logB.toString().contains("AD asked (w): " + link.getAdValue() + "\n"));
  }

  /** Search glasses: the scan gives up while the module is silent and finds it once it answers. */
  @Test(timeout = 60000)
  public void scanGivesUpOnASilentPortAndFindsTheModuleLater() throws Exception {
    if (ConnectionManager.isConnected()) {
      ConnectionManager.close();
    }
    FileInputStream far = new FileInputStream(new File(dir, "pcmmC.far"));
    SerialTerminal terminal = new SerialTerminal(null);
    do {
      Thread.sleep(100);
      port("pcmmC");
      terminal.run();
    } while (far.available() == 0);
    assertNull(terminal.link);
    far.close();
    module("pcmmC", logC, 11);
    assertTrue(connect("pcmmC").isConnected());
    waitFor(logC, "unlocked");
    ConnectionManager.close();
  }

  /** Answers the question the upload asks, once it shows: an option's index or JOptionPane.CLOSED_OPTION. */
  private static void answer(int option) throws InterruptedException {
    for (;;) {
      for (Window w : Window.getWindows()) {
        JOptionPane pane = w.isShowing() ? find(w) : null;
        if (pane != null) {
          pane.setValue(option < 0 ? (Object) option : pane.getOptions()[option]);
          return;
        }
      }
      Thread.sleep(50);
    }
  }

  private static JOptionPane find(Component c) {
    if (c instanceof JOptionPane) {
      return (JOptionPane) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JOptionPane pane = find(child);
        if (pane != null) {
          return pane;
        }
      }
    }
    return null;
  }

  @Test(timeout = 90000)
  public void uploadAsksAtV10AndSendsTheImage() throws Exception {
    connect();
    UploadFirmwareDialog dialog = new UploadFirmwareDialog(null);
    dialog.initComponents();
    // closing the question (Escape) sends nothing; Yes sends the image
    for (int option : new int[] {JOptionPane.CLOSED_OPTION, 0}) {
      dialog.jButtonUpload.doClick();
      answer(option);
      while (!dialog.jButtonUpload.isEnabled()) {
        Thread.sleep(200);
      }
      assertEquals(option == 0, logA.toString().contains("reset"));
    }
    assertEquals("line:118", dialog.jLabelInfo.getText());
    waitFor(logA, "flashed 118 records, 118 checksums held, 0 wrong; version now 11");

    // at v11 nothing is asked or sent
    new UploadFirmware().upload(ConnectionManager.device, dialog, dialog.jLabelInfo);
    assertEquals(1, logA.toString().split("reset").length - 1);
    dialog.dispose();
  }

  /** The module goes away mid-upload: the upload ends and no longer counts as running. */
  @Test(timeout = 60000)
  public void uploadEndsWhenTheModuleGoesAway() throws Exception {
    Process socat = pair("pcmmD");
    module("pcmmD", new StringWriter(), 10);
    SerialSettings settings = new SerialSettings();
    settings.setPortName(port("pcmmD"));
    PcmmLink link = new GnuPcmmLink(settings);
    link.connect();
    UploadFirmware upload = new UploadFirmware();
    JLabel label = new JLabel();
    Thread thread = new Thread(() -> upload.upload(link, null, label));
    thread.start();
    answer(0);
    while (!"line:2".equals(label.getText())) {
      Thread.sleep(50);
    }
    socat.destroy();
    thread.join();
    assertFalse(upload.uploading);
    link.close();
  }
}
