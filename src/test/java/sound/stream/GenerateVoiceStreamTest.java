/*
 * Checks GenerateVoiceStream in two ways. It reads a 16-bit mono WAV and gives each sample on both
 * channels, without changing the rate. For a file that does not exist, it opens the RecorderDialog
 * and records from the card input named by stubs.card.in. The constructor does not return until
 * recording stops, so it runs on its own thread, and the test joins that thread after clicking
 * Stop.
 */
package sound.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.sound.sampled.AudioSystem;

import javax.swing.SwingUtilities;

import org.junit.Test;

import sirius.dialog.RecorderDialog;

public class GenerateVoiceStreamTest {

	@Test
	public void eachSampleOfTheVoiceBecomesAStereoFrame() throws Exception {
		File file = GenerateMusicTest.tone(0.2);
		// 0.2 s at 22050 Hz is 4410 samples of 2 bytes each.
		byte[] wav = new byte[2 * 4410];
		AudioSystem.getAudioInputStream(file).read(wav);
		GenerateVoiceStream voice = new GenerateVoiceStream(file.getPath());
		for (int i = 0; i < wav.length; i += 2) {
			for (int channel = 0; channel < 2; channel++) {
				// read() gives each byte unsigned, so the expected byte is masked to 0–255.
				assertEquals(wav[i] & 0xff, voice.read());
				assertEquals(wav[i + 1] & 0xff, voice.read());
			}
		}
		// The stream ends after exactly one stereo frame per file sample, so no rate conversion
		// takes place.
		assertEquals(-1, voice.read());
	}

	@Test(timeout = 20000)
	public void aMissingVoiceIsRecordedFromTheMicrophone() throws Exception {
		System.setProperty("stubs.card.in", GenerateMusicTest.tone(2).getPath());
		// The name uses nanoTime, so the file does not exist yet and recording is triggered.
		File file = new File(System.getProperty("java.io.tmpdir"), "voice" + System.nanoTime() + ".wav");
		file.deleteOnExit();
		GenerateVoiceStream[] voice = new GenerateVoiceStream[1];
		Thread opening = new Thread(() -> voice[0] = new GenerateVoiceStream(file.getPath()));
		opening.start();
		RecorderDialog recorder = null;
		while (recorder == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof RecorderDialog && w.isShowing()) {
					recorder = (RecorderDialog) w;
				}
			}
		}
		SwingUtilities.invokeAndWait(recorder.jButtonRecord::doClick);
		// the recording thread opens the line first: slack for a busy machine
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(recorder.jButtonStop::doClick);
		opening.join();
		System.clearProperty("stubs.card.in");
		assertTrue(recorder.recorded);
		// the 400 Hz tone of the input, each sample on both channels
		short[] left = GenerateSound3Test.channel(voice[0], 0);
		assertTrue(left.length >= 8820);
		// 80 upward crossings in 8820 samples means 400 Hz at 44100 samples a second.
		assertEquals(80, GenerateSound3Test.upwardZeroCrossings(left, 0, 8820), 2);
	}
}
