/*
 * Checks that GenerateMix adds the second stream scaled by its volume to the first, clips the sums
 * to 16 bits, and ends with the first stream.
 */
package sound.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class GenerateMixTest {

	/**
	 * Encodes samples as 16-bit little-endian bytes.
	 */
	private static byte[] pcm(int... samples) {
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	@Test
	public void musicIsScaledAddedAndClippedUntilTheMainStreamEnds() throws Exception {
		GenerateMix mix = new GenerateMix(new ByteArrayInputStream(pcm(20000, -20000, 30000, -30000, 1000, 2000)),
				new ByteArrayInputStream(pcm(10000, -10000, 10000, -10000)));
		mix.setVolume(1, 0.5);
		byte[] b = new byte[12];
		new DataInputStream(mix).readFully(b);
		// Worked through: 20000 + 0.5 × 10000 = 25000, 30000 + 5000 clips to 32767, −35000 clips
		// to −32768, and 1000 and 2000 pass unchanged once the music has ended.
		assertArrayEquals(pcm(25000, -25000, 32767, -32768, 1000, 2000), b);
		assertEquals(-1, mix.read());
	}
}
