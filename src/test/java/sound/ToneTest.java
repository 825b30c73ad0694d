package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.File;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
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
		// a second start plays on a line of its own, beside the first
		SourceDataLine first = Tone.line;
		new File(out.getPath().replace(".wav", "-2.wav")).deleteOnExit();
		SwingUtilities.invokeAndWait(tone.jButtonStart::doClick);
		while (Tone.line == first || Tone.line.getLongFramePosition() < 22050) {
			Thread.sleep(50);
		}
		long position = first.getLongFramePosition();
		Thread.sleep(500);
		assertTrue(first.getLongFramePosition() - position > 11025);
		// half a second of 8-bit mono (unsigned in the WAV)
		byte[] b = new byte[22050];
		new DataInputStream(AudioSystem.getAudioInputStream(out)).readFully(b);
		// the tones play for 1000 s: the closed lines leave their threads idle
		first.close();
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
