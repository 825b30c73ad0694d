package sound.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenerateWavSessionTest {

	/** Reads the modem signal back: after 1 s of lead, 10 bits a byte (0, 1, 8 data bits), 52 samples a bit. */
	@Test
	public void sessionBytesBecomeTheModemSignal() throws Exception {
		GenerateWavSession wav = new GenerateWavSession(new GenerateDataSession(new int[] { 0x41, 0x00, 0xff, 0x12 }), 2, 1, -1);
		short[] left = GenerateSound3Test.channel(wav, 0);
		assertEquals(29491, left[44099]);
		int bytes = (left.length - 44100) / 520;
		int[] frame = new int[bytes];
		for (int b = 0; b < bytes; b++) {
			for (int bit = 0; bit < 10; bit++) {
				int start = 44100 + 520 * b + 52 * bit;
				// a one swings every 4 samples, a zero every 2
				int one = GenerateSound3Test.upwardZeroCrossings(left, start, start + 52) < 10 ? 1 : 0;
				if (bit < 2) {
					assertEquals(b == 0 ? 0 : bit, one);
				} else {
					frame[b] = frame[b] * 2 + one;
				}
			}
		}
		// idle byte, header (8 x 0x0f, type, channel), size, sync block, command, checksum
		assertArrayEquals(new int[] { 0, 15, 15, 15, 15, 15, 15, 15, 15, 20, 1, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 255, 0, 0, 0, 0, 0, 0, 0,
				0x41, 0x00, 0xff, 0x12, 101 }, frame);
	}
}
