package sound;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.File;

import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ToneTest {

	@Test(timeout = 20000)
	public void startPlays200Hz() throws Exception {
		File out = File.createTempFile("tone", ".wav");
		out.deleteOnExit();
		System.setProperty("stubs.card.out", out.getPath());
		Tone.main(null);
		Tone tone = null;
		while (tone == null) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames()) {
				if (f instanceof Tone && f.isShowing()) {
					tone = (Tone) f;
				}
			}
		}
		SwingUtilities.invokeAndWait(tone.jButtonStart::doClick);
		while (Tone.line == null || Tone.line.getLongFramePosition() < 33075) {
			Thread.sleep(50);
		}
		// half a second of 8-bit mono (unsigned in the WAV)
		byte[] b = new byte[22050];
		new DataInputStream(AudioSystem.getAudioInputStream(out)).readFully(b);
		// the tone plays for 1000 s: the closed line leaves its thread idle
		Tone.line.close();
		tone.dispose();
		int periods = 0;
		for (int i = 1; i < b.length; i++) {
			if ((b[i - 1] & 0xff) < 128 && (b[i] & 0xff) >= 128) {
				periods++;
			}
		}
		assertEquals(100, periods, 1);
	}
}
