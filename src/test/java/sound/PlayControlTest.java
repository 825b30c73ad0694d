/*
 * Drives the player dialog against the shared SourceDataLine and measures playback by its frame
 * position, at 44100 frames a second. @BeforeClass points the card at a temporary WAV file through
 * stubs.card.out before any line is opened. The play helper opens the dialog on a thread of its
 * own, waits until it shows and clicks on the Swing thread. The last test swaps PlaySound's static
 * line through reflection and puts it back afterwards.
 */
package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import sirius.DataXY;

/** The player dialog plays a session on the (stand-in) card, pauses it and plays it to its end; a card refusing the line is reported. */
public class PlayControlTest {

	/**
	 * Polls every 50 ms with no limit of its own, so only each test's timeout ends a wait that
	 * never comes true.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		while (!condition.call()) {
			Thread.sleep(50);
		}
	}

	@BeforeClass
	public static void card() throws Exception {
		File out = File.createTempFile("card", ".wav");
		out.deleteOnExit();
		System.setProperty("stubs.card.out", out.getPath());
	}

	/** Opens the player on the data and clicks Play with the sound on; returns the player */
	private static PlayControl play(DataXY data) throws Exception {
		final PlayControl pc = new PlayControl();
		// open runs on a separate thread, and the test continues only once the dialog is showing.
		new Thread(() -> pc.open(data)).start();
		waitFor(() -> pc.playDialog.isShowing());
		// The check box and the buttons are changed only on the Swing event thread.
		SwingUtilities.invokeAndWait(() -> {
			pc.playDialog.jCheckBoxSound.setSelected(true);
			pc.playDialog.jButtonPlay.doClick();
		});
		return pc;
	}

	@Test(timeout = 60000)
	public void playPausesAndPlaysTheWholeSession() throws Exception {
		final DataXY data = new DataXY();
		data.init(3, 8);
		// the shared line is opened before Play, so the player and this test hold the same one
		final SourceDataLine line = PlaySound.getSharedLine();
		long start = line.getLongFramePosition();
		final PlayControl pc = play(data);
		// 22050 frames is half a second of playback.
		waitFor(() -> line.getLongFramePosition() - start > 22050);

		SwingUtilities.invokeAndWait(() -> pc.playDialog.jButtonPause.doClick());
		// The one-second wait lets frames already queued reach the line, so the position that
		// follows should stay put while paused.
		Thread.sleep(1000);
		long paused = line.getLongFramePosition();
		Thread.sleep(500);
		assertEquals(paused, line.getLongFramePosition());
		// The pause must come before the full 3 s, which is 132300 frames.
		assertTrue(paused - start < 3 * 44100);

		SwingUtilities.invokeAndWait(() -> pc.playDialog.jButtonPlay.doClick());
		waitFor(() -> pc.soundPlayer.stimThread.isFinished());
		// Resuming plays the rest, so the total is 3 × 44100 frames, within one 1024-frame block.
		assertEquals(3 * 44100, line.getLongFramePosition() - start, 1024);
		pc.release();
	}

	@Test(timeout = 60000)
	public void aSessionShorterThanThePrefillPlaysOut() throws Exception {
		final DataXY data = new DataXY();
		data.init(1, 8);
		for (int row = 0; row < 3; row++) {
			// Ending every row at 0.1 s makes the session 4410 frames long.
			data.times[row][1] = 0.1;
		}
		final SourceDataLine line = PlaySound.getSharedLine();
		long start = line.getLongFramePosition();
		final PlayControl pc = play(data);
		waitFor(() -> pc.soundPlayer.stimThread.isFinished());
		assertEquals(4410, line.getLongFramePosition() - start, 1024);
		pc.release();
	}

	/**
	 * Finds a showing dialog whose content pane starts with a JOptionPane, which is how the
	 * message to close is recognised.
	 */
	private static JDialog messageShown() {
		for (Window w : Window.getWindows()) {
			Container pane = w instanceof JDialog ? ((JDialog) w).getContentPane() : null;
			if (w.isShowing() && pane != null && pane.getComponentCount() > 0 && pane.getComponent(0) instanceof JOptionPane) {
				return (JDialog) w;
			}
		}
		return null;
	}

	@Test(timeout = 20000)
	public void aLineTheCardRefusesIsReportedAndNotReturned() throws Exception {
		Field shared = PlaySound.class.getDeclaredField("line");
		shared.setAccessible(true);
		Object kept = shared.get(null);
		// Clearing the static line makes getSharedLine open a new one; the kept line is restored
		// at the end so later tests still share it.
		shared.set(null, null);
		String out = System.getProperty("stubs.card.out");
		// the card cannot write its file inside a file
		System.setProperty("stubs.card.out", new File(out, "card.wav").getPath());
		// The call runs on its own thread so the test can close the message while the call is
		// still waiting.
		FutureTask<SourceDataLine> open = new FutureTask<>(PlaySound::getSharedLine);
		new Thread(open).start();
		waitFor(() -> messageShown() != null);
		SwingUtilities.invokeAndWait(() -> messageShown().dispose());
		assertNull(open.get());
		System.setProperty("stubs.card.out", out);
		shared.set(null, kept);
	}
}
