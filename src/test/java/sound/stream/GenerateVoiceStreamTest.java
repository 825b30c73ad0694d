package sound.stream;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class GenerateVoiceStreamTest {

	@Test
	public void eachSampleOfTheVoiceBecomesAStereoFrame() throws Exception {
		File file = GenerateMusicTest.tone(0.2);
		byte[] wav = new byte[2 * 4410];
		AudioSystem.getAudioInputStream(file).read(wav);
		GenerateVoiceStream voice = new GenerateVoiceStream(file.getPath());
		for (int i = 0; i < wav.length; i += 2) {
			for (int channel = 0; channel < 2; channel++) {
				assertEquals(wav[i] & 0xff, voice.read());
				assertEquals(wav[i + 1] & 0xff, voice.read());
			}
		}
		assertEquals(-1, voice.read());
	}
}
