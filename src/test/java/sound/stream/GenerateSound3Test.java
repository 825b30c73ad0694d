/*
 * Checks the session sound from DataXY.createStream, GenerateSound3, GenerateSound2b, StreamBuffer
 * and WaveStream. channel() drains a stream and keeps one channel of its 16-bit stereo frames.
 * upwardZeroCrossings() counts the crossings from below zero, so over 44100 samples the count
 * equals the frequency in Hz. The tests check the carrier frequency, the modulation rate, the
 * flash count, the fade, binaural offsets and byte-exact buffering.
 */
package sound.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import sirius.DataXY;
import sound.FlashTab;
import sound.PlaySound;
import sound.PlayStimThread;
import sound.QSound;

/** The session's sound as the player and the export take it from DataXY.createStream, and its buffer. */
public class GenerateSound3Test {

	/**
	 * Reads until read gives 0 or −1, leaving the stream at its end.
	 */
	static short[] channel(InputStream in, int channel) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		byte[] b = out.toByteArray();
		short[] s = new short[b.length / 4];
		for (int i = 0; i < s.length; i++) {
			// The low byte is masked and the high byte keeps its sign, which gives a signed
			// little-endian 16-bit sample.
			s[i] = (short) ((b[4 * i + 2 * channel] & 0xff) | (b[4 * i + 2 * channel + 1] << 8));
		}
		return s;
	}

	/**
	 * Counts each pair where a sample below zero is followed by one at or above zero; for example,
	 * a 400 Hz tone over 44100 samples gives about 400.
	 */
	static int upwardZeroCrossings(short[] s, int from, int to) {
		int n = 0;
		for (int i = from + 1; i < to; i++) {
			if (s[i - 1] < 0 && s[i] >= 0) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void sessionSoundIsModulatedAtItsRateAndFlashesTheGlassesInStep() throws Exception {
		DataXY data = new DataXY();
		data.init(6, 8);
		PlaySound parent = new PlaySound();
		// With a stim thread set and the light enabled, the stream queues its flashes into
		// lightSettings, whose queued count is checked below.
		parent.stimThread = new PlayStimThread("test", null, null, true, null, parent.lightSettings, null);
		parent.lightEnabled = true;
		short[] left = channel(data.createStream(parent, null, false), 0);

		assertEquals(6 * 44100, left.length);
		// The note's base frequency times the octave, the same formula the binaural test uses.
		double carrier = QSound.frequencies[3] * 3;
		assertEquals(carrier, upwardZeroCrossings(left, 44100, 88200), 2);
		// envelope in 10 ms steps: eight periods a second
		double[] envelope = new double[100];
		double mean = 0;
		// 100 blocks of 441 samples, each 10 ms, cover the second second; each block keeps its
		// peak, and the mean of these peaks is the threshold.
		for (int k = 0; k < 100; k++) {
			for (int i = 0; i < 441; i++) {
				envelope[k] = Math.max(envelope[k], Math.abs(left[44100 + 441 * k + i]));
			}
			mean += envelope[k] / 100;
		}
		int periods = 0;
		for (int k = 1; k < 100; k++) {
			if (envelope[k - 1] < mean && envelope[k] >= mean) {
				periods++;
			}
		}
		// Upward crossings of the mean count modulation periods, so a rate of 8 gives 8 in one
		// second.
		assertEquals(8, periods, 1);
		// one flash per modulation period
		assertEquals(48, parent.lightSettings.queued, 1);
		// the last 4 s fade out
		int tail = 0;
		// Takes the peak of the last 4410 samples, 0.1 s, which must stay below 5% of the mean
		// envelope.
		for (int i = left.length - 4410; i < left.length; i++) {
			tail = Math.max(tail, Math.abs(left[i]));
		}
		assertTrue(tail < 0.05 * mean);
	}

	@Test
	public void binauralSoundPlaysTheRightCarrierHigherByTheRate() throws Exception {
		DataXY data = new DataXY();
		data.init(3, 8);
		QSound q = new QSound(133171);
		q.setSource(1);
		// Both ends of row 2 get the binaural sound, so it plays for the whole session.
		data.levels[2][0] = data.levels[2][1] = q.pack();
		double carrier = QSound.frequencies[q.getNote()] * q.getOctave();
		assertEquals(carrier, upwardZeroCrossings(channel(data.createStream(new PlaySound(), null, false), 0), 0, 44100), 2);
		// The right channel must be higher by the session rate of 8 Hz.
		assertEquals(carrier + 8, upwardZeroCrossings(channel(data.createStream(new PlaySound(), null, false), 1), 0, 44100), 2);
	}

	@Test
	public void theLastSoundEventHoldsToTheEndAndARewindDuringItsCrossfadeStartsAfresh() throws Exception {
		DataXY data = new DataXY();
		data.init(8, 8);
		// row 2 ends at 2 s, before the session does
		data.times[2][1] = 2;
		double carrier = QSound.frequencies[3] * 3;
		GenerateSound3 sound = new GenerateSound3(data);
		// 2.4 s in, the last event's crossfade runs until 2.8 s
		sound.skip(4 * 44100 * 12 / 5);
		sound.rewind();
		short[] left = channel(sound, 0);
		assertEquals(8 * 44100, left.length);
		// After the rewind, the stream must still play the last event's carrier between 3 and 4 s.
		assertEquals(carrier, upwardZeroCrossings(left, 3 * 44100, 4 * 44100), 2);

		// the second generator, on the same session
		GenerateSound2b second = new GenerateSound2b(data);
		second.setVolume(0, 0.9);
		left = channel(second, 0);
		// The second generator also holds the last event past row 2's end at 2 s.
		assertEquals(carrier, upwardZeroCrossings(left, 44100, 2 * 44100), 2);
		assertEquals(carrier, upwardZeroCrossings(left, 3 * 44100, 4 * 44100), 2);
	}

	@Test
	public void theBufferAndTheSequenceKeepEveryByteAndStartAgainOnARewind() throws Exception {
		DataXY data = new DataXY();
		data.init(60, 8);
		short[] direct = channel(data.createStream(new PlaySound(), null, false), 0);
		FlashTab flashes = new FlashTab();
		StreamBuffer buffer = new StreamBuffer(data.createStream(new PlaySound(), null, false), flashes);
		// more than the ring's 50 s
		assertArrayEquals(direct, channel(buffer, 0));
		buffer.rewind();
		// After one full read, getLength equals twice the number of samples in one channel, 2 × 60
		// × 44100.
		assertEquals(2 * direct.length, buffer.getLength());
		// the ring is empty while 30 flashes wait: the source still plays
		flashes.queued = 30;
		assertArrayEquals(direct, channel(buffer, 0));

		// Reinitialises the same data to a 1 s session for the sequence.
		data.init(1, 8);
		WaveStream sequence = new WaveStream(Arrays.asList(new GenerateSound3(data), new GenerateMusic(new ArrayList(), false), new GenerateSound3(data)), null);
		long bytes = 0;
		while (sequence.read() != -1) {
			bytes++;
		}
		// Two 1 s sessions with empty music between them give 2 × 4 × 44100 bytes, so the empty
		// stream adds nothing.
		assertEquals(2 * 4 * 44100, bytes);
	}
}
