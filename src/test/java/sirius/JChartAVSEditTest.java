/*
 * Drives a JChartAVSEdit window through its menus as a user would. Menu items are found by their
 * translated text and clicked through the event queue; the modal dialogs they open are found by
 * polling Window.getWindows and answered from the test thread. Results are read from the three
 * subplots of the chart after the queue has drained. Each test gets a new editor in start and
 * disposes it in stop with the session marked saved, since AppState is shared by all tests.
 */
package sirius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import sirius.dialog.SetNewSizeDialog;
import sirius.dialog.Time2Dialog;

/** The editor's menu items, clicked as a user would. */
public class JChartAVSEditTest {

	/**
	 * The editor under test, built and disposed on the event thread for each test.
	 */
	private JChartAVSEdit edit;

	@Before
	public void start() throws Exception {
		AppState.config.setProperty("server", "127.0.0.1:1"); // the version check finds no server
		// invokeAndWait, so the window exists before the test body runs.
		SwingUtilities.invokeAndWait(() -> edit = new JChartAVSEdit(true));
	}

	@After
	public void stop() throws Exception {
		// Clears any unsaved flag a test left in the shared AppState, so the next test starts from
		// a saved session.
		AppState.setSaved(true);
		SwingUtilities.invokeAndWait(() -> edit.dispose());
	}

	/**
	 * Searches only the direct components of each top-level menu for text equal to the translated
	 * key; no match fails the test with an AssertionError.
	 */
	private JMenuItem item(String key) {
		for (int m = 0; m < edit.getJMenuBar().getMenuCount(); m++) {
			for (Component c : edit.getJMenuBar().getMenu(m).getMenuComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(edit.translator.translate(key))) {
					return (JMenuItem) c;
				}
			}
		}
		throw new AssertionError("no menu item " + key);
	}

	/** Clicks the menu item; a modal dialog it opens waits for the test. */
	private void click(String key) {
		// invokeLater, not invokeAndWait: a modal dialog opened by the click keeps its handler
		// from returning, and the test thread must stay free to find and answer it.
		SwingUtilities.invokeLater(item(key)::doClick);
	}

	/**
	 * Matches the exact class, so subclasses don't count; polls every 50 ms, and only the test's
	 * timeout ends the wait if no such window shows.
	 */
	private static <T extends SetNewSizeDialog> T showing(Class<T> type) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (w.getClass() == type && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
	}

	/** The showing dialog that holds a component of the type: the prompt or the file chooser. */
	private static JDialog dialogOf(Class<? extends Component> type) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				// Only the content pane's first component is looked at; the test relies on the
				// option pane or file chooser being placed there.
				if (w instanceof JDialog && w.isShowing() && type.isInstance(((JDialog) w).getContentPane().getComponent(0))) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Returns row 0, 1 or 2 of the combined plot; the empty invokeAndWait first lets every event
	 * queued before it run, so the dataset is the one the last menu action left.
	 */
	private XYDataset row(int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> { }); // the menu's job has ended
		return ((XYPlot) ((CombinedDomainXYPlot) edit.plotPanel.chart.getPlot()).getSubplots().get(row)).getDataset();
	}

	/**
	 * The x of the last item of series 0, the session length in seconds, e.g. 120 after a New of 2
	 * minutes.
	 */
	private static double end(XYDataset d) {
		return d.getXValue(0, d.getItemCount(0) - 1);
	}

	@Test(timeout = 20000)
	public void newGivesAChartOfTheAskedLengthAndFrequency() throws Exception {
		click("New");
		Time2Dialog dialog = showing(Time2Dialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.jSpinnerMinutes.setValue(2);
			dialog.jSpinnerFrequency.setValue(7);
			dialog.jButtonOK.doClick();
		});
		// Every row ends at 2 min × 60 = 120 s, and row 0 starts at the chosen frequency 7.
		for (int r = 0; r < 3; r++) {
			assertEquals(120, end(row(r)), 0);
		}
		assertEquals(7, row(0).getYValue(0, 0), 0);
		// The "* " in the title marks the new session as unsaved.
		assertTrue(edit.getTitle().contains("* "));
	}

	@Test(timeout = 20000)
	public void aClosedPromptOrACancelledSaveKeepsTheNewSession() throws Exception {
		click("New");
		Time2Dialog dialog = showing(Time2Dialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.jSpinnerMinutes.setValue(2);
			dialog.jButtonOK.doClick();
		});
		// Waits for the New action to finish before the next click is queued.
		row(0);
		click("Example1");
		JDialog prompt = dialogOf(JOptionPane.class);
		// Opening the example over an unsaved session brings up a prompt; closing its window gives
		// no answer, and the 120 s session stays.
		SwingUtilities.invokeAndWait(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		assertEquals(120, end(row(1)), 0);
		click("Example1");
		JOptionPane yes = (JOptionPane) dialogOf(JOptionPane.class).getContentPane().getComponent(0);
		// The option is the translated Yes text, matching the pane's options; Yes opens the save
		// file chooser.
		SwingUtilities.invokeAndWait(() -> yes.setValue(edit.translator.translate("Yes")));
		JFileChooser chooser = (JFileChooser) dialogOf(JFileChooser.class).getContentPane().getComponent(0);
		// Cancelling the save also stops the example from loading, so row 1 still ends at 120 s
		// and the session stays unsaved.
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		assertEquals(120, end(row(1)), 0);
		assertFalse(AppState.isSaved());
	}

	@Test(timeout = 20000)
	public void changeLengthCutsTheExampleSession() throws Exception {
		click("Example1");
		// The example is 1500 s long and loads as saved, so the title has no "*".
		assertEquals(1500, end(row(1)), 0);
		assertFalse(edit.getTitle().contains("*"));
		click("Changelength");
		SetNewSizeDialog dialog = showing(SetNewSizeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// 10 minutes is 600 s, shorter than the example's 1500 s, so the rows are cut and the
			// session becomes unsaved.
			dialog.jSpinnerMinutes.setValue(10);
			dialog.jButtonOK.doClick();
		});
		assertEquals(600, end(row(1)), 0);
		assertTrue(edit.getTitle().contains("*"));
	}

	@Test(timeout = 20000)
	public void closeShowsTheSessionPanel() throws Exception {
		click("Example1");
		row(0);
		click("Close");
		// Lets the Close action's changes to the content pane run before it is inspected.
		SwingUtilities.invokeAndWait(() -> { });
		Component session = null;
		// No chart panel may remain; the session panel is taken to be the JPanel whose first
		// component is a button.
		for (Component c : edit.getContentPane().getComponents()) {
			assertFalse(c instanceof ChartPanel);
			if (c instanceof JPanel && ((JPanel) c).getComponent(0) instanceof JButton) {
				session = ((JPanel) c).getComponent(0);
			}
		}
		assertEquals(edit.translator.translate("CreateNewSession"), ((JButton) session).getText());
		assertTrue(session.isShowing());
	}

	@Test(timeout = 20000)
	public void exitStoresTheRecentFileThePathAndTheBounds() throws Exception {
		// Exit writes config.properties in the working directory; its bytes are kept here and put
		// back, or the file removed, in the finally block.
		File config = new File("config.properties");
		byte[] kept = config.exists() ? Files.readAllBytes(config.toPath()) : null;
		try {
			// Permits everything but turns System.exit into a SecurityException, so Exit runs up
			// to the exit call without ending the JVM.
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission perm) {
				}

				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) {
			Assume.assumeNoException(e); // newer JDKs: System.exit cannot be caught
		}
		try {
			click("Example1");
			row(0);
			AppState.lastPath = "sessions";
			// a downloaded update: the updater starts from a folder whose path holds a space
			File folder = Files.createTempDirectory("up date").toFile();
			// The script is placed beside the folder under the folder's name joined by a backslash
			// to update.exe, one file name on a Unix file system; the test expects Exit to start
			// it once user.dir points at the folder.
			File updater = new File(folder.getParentFile(), folder.getName() + "\\update.exe");
			// When run, the script creates a file named after itself plus .ran, which the test
			// then waits for.
			Files.write(updater.toPath(), "#!/bin/sh\ntouch \"$0.ran\"\n".getBytes());
			updater.setExecutable(true);
			String dir = System.getProperty("user.dir");
			// user.dir and the modified flag, which the version check sets after a download, are
			// changed only for the Exit click and restored in the finally below.
			System.setProperty("user.dir", folder.getPath());
			AppState.modified = true;
			try {
				// Exit runs on the event thread; the SecurityException from its exit call reaches
				// the test wrapped in an InvocationTargetException.
				SwingUtilities.invokeAndWait(item("Exit")::doClick);
			} catch (InvocationTargetException e) {
				assertTrue(e.getCause() instanceof SecurityException);
			} finally {
				System.setProperty("user.dir", dir);
				AppState.modified = false;
			}
			File ran = new File(updater.getPath() + ".ran");
			// The script runs in its own process, so its marker file is polled for up to 50 × 100
			// ms = 5 s.
			for (int i = 0; i < 50 && !ran.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(ran.exists());
			Properties stored = new Properties();
			try (FileInputStream in = new FileInputStream(config)) {
				stored.load(in);
			}
			// Exit stored the example as recent file 0 by its absolute path, together with the
			// last path and the window width.
			assertEquals(new File("./examples/relax25.avs").getAbsolutePath(), stored.getProperty("rFName0"));
			assertEquals("sessions", stored.getProperty("currentPath"));
			assertEquals(String.valueOf(edit.getWidth()), stored.getProperty("fw"));
		} finally {
			System.setSecurityManager(null);
			if (kept != null) {
				Files.write(config.toPath(), kept);
			} else {
				config.delete();
			}
		}
	}
}
