/*
 * Checks that QSound's packed int round-trips through its getters and gives the expected
 * description texts. It also runs a QSoundThread directly against a proxy line and compares the
 * bytes written with a pure sine of the note.
 */
package sound;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class QSoundTest {

	@Test
	public void packedSoundUnpacksAndDescribesItself() {
		QSound q = new QSound(3, 3, 1, 0, 4, 0, 0);
		q.setSource(1);
		q.setDepth(2);
		int packed = q.pack();
		QSound back = new QSound(packed);
		assertEquals(3, back.getOctave());
		assertEquals(3, back.getNote());
		assertEquals(1, back.getMode());
		assertEquals(1, back.getSource());
		assertEquals(2, back.getDepth());
		// Unpacking and packing again must give the same int.
		assertEquals(packed, back.pack());
		assertEquals("Tone, dis3, Binaural", QSound.description(packed));
		assertEquals("Tone, dis3, Modulation, AM, 0.8", QSound.description(133171));
		assertEquals("Silent", QSound.description(0));
		// mode 3 has no name among the default three
		assertEquals("3, Modulation, AM, 0.8", QSound.description((3 << 17) + (4 << 9)));
	}

	@Test
	public void threadWritesTheSineOfTheNote() {
		QSound q = new QSound(1, 9, 1, 0, 4, 0, 0);
		q.setDepth(0);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final QSoundThread[] thread = new QSoundThread[1];
		// a line that takes one buffer and then stops the thread
		SourceDataLine line = (SourceDataLine) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {SourceDataLine.class}, (p, m, a) -> {
			if (m.getName().equals("write")) {
				out.write((byte[]) a[0], (int) a[1], (int) a[2]);
				thread[0].stopRequested = true;
				return a[2];
			}
			return null;
		});
		thread[0] = new QSoundThread("test", q, line);
		thread[0].run();
		byte[] b = out.toByteArray();
		for (int k = 0; k < b.length / 4; k++) {
			// Each frame is 4 bytes, with left first, stored as 16-bit little-endian; the high
			// byte keeps its sign.
			int left = (b[4 * k] & 0xff) | (b[4 * k + 1] << 8);
			// With the depth set to 0 the test expects an unmodulated sine with amplitude 32768,
			// within one step.
			assertEquals(32768 * Math.sin(2 * Math.PI * k / 44100.0 * QSound.frequencies[9]), left, 1);
		}
	}
}
