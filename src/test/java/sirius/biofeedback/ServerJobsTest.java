/*
 * Runs URLTools and the biofeedback dialogs against a SessionServer started in-process on a free
 * port, reading its data from stubs/server-data and writing results and feedback into a temporary
 * folder. Class setup points URLTools at that port and sets AppState.linux to true, restoring the
 * flag afterward. The tests cover login, the session list and programs, samples and stress values,
 * results, feedback reports, a real-time session up to its results dialog, and moving background
 * songs between the remote and local lists. Windows are found by polling, and modal dialogs are
 * opened through invokeLater so the test thread stays free.
 */
package sirius.biofeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import hetools.URLLabel;
import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.BFQuestionare;
import netbeans.sirius.dialog.BFStart;

import sirius.AppState;
import sirius.model.SongListModel;
import stubs.server.SessionServer;

/** The client's talks with the session server (its stand-in, started in-process). */
public class ServerJobsTest {

	private static HttpServer server;
	private static File out;
	/**
	 * The platform flag as found, put back once the class is done.
	 */
	private static boolean linux = AppState.linux;

	@BeforeClass
	public static void startServer() throws Exception {
		out = Files.createTempDirectory("bfserver").toFile();
		// Port 0 picks a free port; the files the server writes land in out.
		server = SessionServer.start(new File("stubs/server-data"), 0, out);
		URLTools.setHost("localhost:" + server.getAddress().getPort());
		AppState.linux = true;
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		AppState.linux = linux;
	}

	@Test
	public void loginWrongThenRight() {
		// A wrong password fails with a status text while the server still counts as reachable;
		// the last login succeeds only if a password holding %, + and & reaches the server
		// unchanged.
		assertFalse(URLTools.login("demo", "bad"));
		assertEquals("Wrong username or password", URLTools.getStatus());
		assertTrue(URLTools.checkConnection());
		assertTrue(URLTools.login("demo", "demo"));
		assertTrue(URLTools.login("eva", "50%+1&more"));
	}

	/** BfOnline's login with "remember" ticked keeps the user name in the config, not the password. */
	@Test(timeout = 60000)
	public void loginRemembersUserNameOnly() throws Exception {
		AppState.config.setProperty("server", "localhost:" + server.getAddress().getPort());
		// invokeLater, so the modal login dialog doesn't hold the test thread.
		SwingUtilities.invokeLater(() -> new BfLoginCtrl().showLogin());
		BFLogin login = (BFLogin) showing(BFLogin.class);
		SwingUtilities.invokeAndWait(() -> {
			login.jTextFieldLogin.setText("demo");
			login.jPasswordField.setText("demo");
			login.jCheckBoxRemember.setSelected(true);
		});
		// The click is queued too, since logging in opens BFStart, which the test waits for and
		// closes before reading the config.
		SwingUtilities.invokeLater(login.jButtonLogin::doClick);
		showing(BFStart.class).dispose();
		assertEquals("demo", AppState.config.getProperty("username"));
		assertEquals(null, AppState.config.getProperty("password"));
	}

	@Test
	public void sessionProgramAndStress() {
		ListSessions list = URLTools.listSessions();
		assertEquals("focus.txt", ((Map) list.entries.get(0)).get("file"));
		assertEquals(2, list.entries.size());
		JComboBox combo = new JComboBox(new SessionComboModel(list));
		// Setting -1 must clear the selection, and a model built from a ListSessions of null
		// starts with nothing selected.
		combo.setSelectedIndex(-1);
		assertEquals(-1, combo.getSelectedIndex());
		assertEquals(-1, new JComboBox(new SessionComboModel(new ListSessions(null))).getSelectedIndex());

		BfOnlinePanelMeter meter = new BfOnlinePanelMeter();
		meter.createChart();
		// An initial program, so the checks below show that relax.txt replaced it with 6 points.
		meter.data.init(20, 20);
		meter.setBfUrlSession(URLTools.requestSession("relax.txt", "1.09", null, "0", null));
		assertEquals(6, meter.data.counts[0]);
		assertEquals(8.0, meter.data.values[0][2], 0);
		assertEquals(2, meter.data.levels[1][3]);
		assertEquals(133171, meter.data.levels[2][0]);
		// a session the server does not have leaves the program as it was
		meter.setBfUrlSession(URLTools.requestSession("none.txt", "1.09", null, "0", null));
		assertEquals(6, meter.data.counts[0]);

		// Two batches of ten samples, GSR 500 then 550, the second starting 10 s later; the test
		// expects a stress value of 10 and the program still at 6 points.
		URLTools.sendSamples(meter.data, samples(500, 0), 0, 10);
		URLTools.sendSamples(meter.data, samples(550, 10000), 0, 10);
		assertEquals(10.0, meter.data.stressDataset.getValue().doubleValue(), 1e-9);
		assertEquals(6, meter.data.counts[0]);

		// fetchResult returns an id under which the server stored the session's result as a .csv
		// in out.
		String id = URLTools.fetchResult(true);
		assertTrue(id.length() > 5);
		assertTrue(new File(out, id + ".csv").exists());
	}

	/** A session of RealTimeControl as BfStartCtrl starts it, up to its results dialog. */
	@Test(timeout = 60000)
	public void realTimeSessionSendsSamplesAndShowsTheResult() throws Exception {
		System.setProperty("stubs.card.out", new File(out, "card.wav").getPath());
		RealTimeControl control = new RealTimeControl(null, true, null);
		control.meter.setBfUrlSession(URLTools.requestSession("relax.txt", "1.09", null, "0", null));
		// the GSR the stress is measured from; the session's own readings are 0 with no module
		URLTools.sendSamples(control.meter.data, samples(500, 0), 0, 10);
		control.refreshInterval = 100;
		control.startSession("Relaxation", 2500);
		// The session ends by showing the results dialog, whose URLLabel tooltip holds the result
		// link.
		Window results = showing(BFQuestionare.class);
		String link = link(results);
		results.dispose();
		// a test sample after the session
		control.play();
		control.stopPlayer();
		control.dispose();
		assertEquals(-50, control.meter.data.stressDataset.getValue().doubleValue(), 0);
		// The id sits between "file=" and "&login" in the link and names the .csv the server
		// stored.
		String id = link.substring(link.indexOf("file=") + 5, link.indexOf("&login"));
		int zeros = 0;
		for (String line : Files.readAllLines(new File(out, id + ".csv").toPath())) {
			// Lines that start with digits followed by ";0;0;" are samples with zero readings; at
			// least ten are expected.
			zeros += line.matches("\\d+;0;0;.*") ? 1 : 0;
		}
		assertTrue("" + zeros, zeros >= 10);
	}

	/**
	 * Unlike the editor test's helper, subclasses match too; polls every 100 ms until the test's
	 * timeout.
	 */
	private static Window showing(Class<?> type) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return w;
			}
			Thread.sleep(100);
		}
	}

	private static String link(Container c) {
		for (Component x : c.getComponents()) {
			// Depth-first: a URLLabel gives its tooltip, any other container is searched in turn,
			// a plain component gives null; the first non-null result is returned.
			String url = x instanceof URLLabel ? ((URLLabel) x).getToolTipText() : x instanceof Container ? link((Container) x) : null;
			if (url != null) return url;
		}
		return null;
	}

	/**
	 * Ten samples with the same GSR and mode 1, 500 ms apart from time, e.g. time 10000 gives
	 * 10000 up to 14500.
	 */
	private static BfSampleStruct[] samples(int gsr, long time) {
		BfSampleStruct[] s = new BfSampleStruct[10];
		for (int i = 0; i < s.length; i++) {
			s[i] = new BfSampleStruct(null);
			s[i].gsr.set(gsr);
			s[i].mode.set((short) 1);
			s[i].timeMs.set(time + 500 * i);
		}
		return s;
	}

	@Test
	public void feedbackAndErrorReport() throws Exception {
		URLTools.sendFeedback("calm & 100% fine", false);
		// Plain feedback ends with an empty log section, and the & and % must arrive unchanged.
		assertTrue(storedFeedback().contains("feedback: calm & 100% fine\nlog:\n\n"));
		URLTools.sendFeedback("error report", true);
		String text = storedFeedback();
		// An error report carries a log that mentions URLTools.
		assertTrue(text, text.contains("feedback: error report\nlog:\n") && text.contains("URLTools"));
	}

	private static String storedFeedback() throws Exception {
		// Exactly one feedback file is expected; it is deleted after reading, so the next call
		// finds only the new one.
		File[] stored = out.listFiles((d, name) -> name.startsWith("feedback-"));
		assertEquals(1, stored.length);
		String text = new String(Files.readAllBytes(stored[0].toPath()), "UTF-8");
		stored[0].delete();
		return text;
	}

	@Test
	public void downloadMovesSongsIntoLocalList() throws Exception {
		StringBuilder xml = new StringBuilder();
		// Null lines are skipped, and the rest are joined and parsed into the DOM that the remote
		// list is built from.
		for (String line : URLTools.downloadBgXml()) {
			if (line != null) xml.append(line);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
		File bgXml = new File(out, "bg.xml");
		Files.write(bgXml.toPath(), "<songs/>".getBytes("UTF-8"));
		SongListModel local = new SongListModel(bgXml.getPath(), false);
		SongListModel remote = new SongListModel(doc, false);
		// Each list is linked to the other, so moveItem shifts an item across to it.
		local.setOtherList(remote);
		remote.setOtherList(local);
		assertEquals(3, remote.getSize());

		String dir = "target/bgsounds-test";
		// Downloads songs 0 and 2 into target/bgsounds-test; the size of song 2's file must match
		// the size the list reports.
		new Downloader(null, URLTools.getHost() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=",
				Arrays.asList(remote.getKey(0), remote.getKey(2)), dir, null).run();
		assertEquals(remote.getFileSize(2), new File(dir, "Soarer__North_Sea.mp3").length());
		// Song 2 moves before song 0, so that moving song 0 first can't shift the index of the
		// other.
		remote.moveItem(remote.getElement(2), 2);
		remote.moveItem(remote.getElement(0), 0);

		// Reopening bg.xml checks that the moves were written to the file, not only held in the
		// model.
		SongListModel start = new SongListModel(bgXml.getPath(), true);
		assertEquals(3, start.getSize());
		assertEquals("Soarer North Sea", start.getElementAt(1));
		assertEquals(3, start.getSoundId(1));
		assertEquals(new File("bgsounds", "Forest_Stream.mp3").getPath(), start.getSound(1));

		// Moving one song back leaves two entries in the reopened file, and the remote list is
		// back to two of its three.
		local.moveItem(local.getElement(0), 0);
		assertEquals(2, new SongListModel(bgXml.getPath(), true).getSize());
		assertEquals(2, remote.getSize());
	}
}
