/*
 * Runs GenerateWaves.main with the keys "rs" on System.in, restoring the real input in finally. It
 * then reads back the WAV the card wrote and expects 2048 frames, with the left channel all zero
 * and noise on the right.
 */
package sound.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class GenerateWavesTest {

	@Test(timeout = 20000)
	public void noisePlaysOnTheKeptChannelUntilS() throws Exception {
		File out = File.createTempFile("waves", ".wav");
		out.deleteOnExit();
		System.setProperty("stubs.card.out", out.getPath());
		InputStream keys = System.in;
		// r silences the left channel for the first block, s stops after the second
		System.setIn(new ByteArrayInputStream("rs".getBytes()));
		try {
			GenerateWaves.main(new String[0]);
		} finally {
			System.setIn(keys);
		}
		short[] left = GenerateSound3Test.channel(AudioSystem.getAudioInputStream(out), 0);
		short[] right = GenerateSound3Test.channel(AudioSystem.getAudioInputStream(out), 1);
		// The output must hold exactly 2048 frames.
		assertEquals(2048, left.length);
		long sum = 0;
		for (int i = 0; i < left.length; i++) {
			assertEquals(0, left[i]);
			sum += Math.abs(right[i]);
		}
		// An average absolute right-channel value above 2000 shows that noise was played there.
		assertTrue(sum / right.length > 2000);
	}
}
