/*
 * Checks that GenerateMusic plays files one after another as 44.1 kHz stereo, whether each file is
 * given as a File or as a path, and that looping restarts the list. The tone helper writes a 22.05
 * kHz mono WAV, so the test also covers the conversion in rate and channels.
 */
package sound.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class GenerateMusicTest {

	/** a WAV file of a 400 Hz tone, 22.05 kHz 16-bit mono */
	static File tone(double seconds) throws Exception {
		int n = (int) (22050 * seconds);
		byte[] b = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			// The amplitude is 10000, with 400 periods a second at 22050 samples a second.
			short s = (short) (10000 * Math.sin(2 * Math.PI * 400 * i / 22050.0));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		File file = File.createTempFile("tone", ".wav");
		file.deleteOnExit();
		AudioFormat format = new AudioFormat(22050f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, n), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	@Test
	public void filesPlayAsCdStereoOneAfterAnother() throws Exception {
		File file = tone(0.5);
		// a File and a path
		GenerateMusic music = new GenerateMusic(Arrays.asList(file, file.getPath()), false);
		short[] left = GenerateSound3Test.channel(music, 0);
		// Two 0.5 s files make one second, 44100 frames; 64 frames of slack allow for the rate
		// conversion.
		assertEquals(44100, left.length, 64);
		assertEquals(400, GenerateSound3Test.upwardZeroCrossings(left, 0, 44100), 2);
		// channel() reads the stream to its end, so it has to be rewound before the right channel
		// can be read.
		music.rewind();
		assertArrayEquals(left, GenerateSound3Test.channel(music, 1));
	}

	@Test
	public void loopedMusicStartsAgain() throws Exception {
		GenerateMusic music = new GenerateMusic(Arrays.asList(tone(0.1)), true);
		// ten times the file's length can be read only when it starts again
		new java.io.DataInputStream(music).readFully(new byte[4 * 44100]);
		// With an empty list, even a looping stream ends at once.
		assertEquals(-1, new GenerateMusic(new java.util.ArrayList(), true).read());
	}
}
