package sirius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenuItem;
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

	private JChartAVSEdit edit;

	@Before
	public void start() throws Exception {
		AppState.config.setProperty("server", "127.0.0.1:1"); // the version check finds no server
		SwingUtilities.invokeAndWait(() -> edit = new JChartAVSEdit(true));
	}

	@After
	public void stop() throws Exception {
		AppState.setSaved(true);
		SwingUtilities.invokeAndWait(() -> edit.dispose());
	}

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
		SwingUtilities.invokeLater(item(key)::doClick);
	}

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

	private XYDataset row(int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> { }); // the menu's job has ended
		return ((XYPlot) ((CombinedDomainXYPlot) edit.plotPanel.chart.getPlot()).getSubplots().get(row)).getDataset();
	}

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
		for (int r = 0; r < 3; r++) {
			assertEquals(120, end(row(r)), 0);
		}
		assertEquals(7, row(0).getYValue(0, 0), 0);
		assertTrue(edit.getTitle().contains("* "));
	}

	@Test(timeout = 20000)
	public void changeLengthCutsTheExampleSession() throws Exception {
		click("Example1");
		assertEquals(1500, end(row(1)), 0);
		assertFalse(edit.getTitle().contains("*"));
		click("Changelength");
		SetNewSizeDialog dialog = showing(SetNewSizeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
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
		SwingUtilities.invokeAndWait(() -> { });
		Component session = null;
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
		File config = new File("config.properties");
		byte[] kept = config.exists() ? Files.readAllBytes(config.toPath()) : null;
		try {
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
			try {
				SwingUtilities.invokeAndWait(item("Exit")::doClick);
			} catch (InvocationTargetException e) {
				assertTrue(e.getCause() instanceof SecurityException);
			}
			Properties stored = new Properties();
			try (FileInputStream in = new FileInputStream(config)) {
				stored.load(in);
			}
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
