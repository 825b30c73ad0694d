package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sirius.DataXY;

/** The player dialog plays a session on the (stand-in) card, pauses it and plays it to its end. */
public class PlayControlTest {

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		while (!condition.call()) {
			Thread.sleep(50);
		}
	}

	@Test(timeout = 60000)
	public void playPausesAndPlaysTheWholeSession() throws Exception {
		File out = File.createTempFile("card", ".wav");
		out.deleteOnExit();
		System.setProperty("stubs.card.out", out.getPath());
		final DataXY data = new DataXY();
		data.init(3, 8);
		final PlayControl pc = new PlayControl();
		new Thread(() -> pc.open(data)).start();
		waitFor(() -> pc.playDialog.isShowing());
		// the shared line is opened before Play, so the player and this test hold the same one
		final SourceDataLine line = PlaySound.getSharedLine();
		long start = line.getLongFramePosition();
		SwingUtilities.invokeAndWait(() -> {
			pc.playDialog.jCheckBoxSound.setSelected(true);
			pc.playDialog.jButtonPlay.doClick();
		});
		waitFor(() -> line.getLongFramePosition() - start > 22050);

		SwingUtilities.invokeAndWait(() -> pc.playDialog.jButtonPause.doClick());
		Thread.sleep(1000);
		long paused = line.getLongFramePosition();
		Thread.sleep(500);
		assertEquals(paused, line.getLongFramePosition());
		assertTrue(paused - start < 3 * 44100);

		SwingUtilities.invokeAndWait(() -> pc.playDialog.jButtonPlay.doClick());
		waitFor(() -> pc.soundPlayer.stimThread.isFinished());
		assertEquals(3 * 44100, line.getLongFramePosition() - start, 1024);
		pc.release();
	}
}
