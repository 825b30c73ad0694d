package sound;

import static org.junit.Assert.assertEquals;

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
		assertEquals(packed, back.pack());
		assertEquals("Tone, dis3, Binaural", QSound.description(packed));
		assertEquals("Tone, dis3, Modulation, AM, 0.8", QSound.description(133171));
		assertEquals("Silent", QSound.description(0));
	}
}
