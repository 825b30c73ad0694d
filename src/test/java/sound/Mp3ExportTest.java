package sound;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import sirius.DataXY;

/** Generate: the session goes through the WAV-and-lame fallback into an MP3 of its length. */
public class Mp3ExportTest {

	@Test(timeout = 60000)
	public void generateWritesAnMp3OfTheSessionLength() throws Exception {
		DataXY data = new DataXY();
		data.init(4, 8);
		File dir = Files.createTempDirectory("mp3").toFile();
		File mp3 = new File(dir, "session.mp3");
		File wav = new File(dir, "session.mp3.wav");
		// one left from an earlier export is overwritten
		wav.createNewFile();
		GenerateMp3Stream.startEncoding(data.createStream(new PlaySound(), null, false), mp3.getPath(), null);
		// lame has finished once the WAV is removed again
		while (!mp3.exists() || wav.exists()) {
			Thread.sleep(100);
		}
		AudioInputStream in = AudioSystem.getAudioInputStream(mp3);
		in = AudioSystem.getAudioInputStream(new AudioFormat(44100f, 16, 2, true, false), in);
		long bytes = 0;
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes += n;
		}
		// the decoder also gives the encoder's delay, padding and tag: up to three MP3 frames
		assertEquals(4 * 44100, bytes / 4, 3 * 1152);
		mp3.delete();
		dir.delete();
	}
}
