/*
 * Both buttons of RecorderDialog report here and are told apart by the event source. The recording
 * itself runs in run on a separate thread, and the two threads share only the recording flag.
 */
package sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import sirius.AppState;
import sirius.tools.Log;

/**
 * Record starts taking the microphone off the event thread; Stop ends it, the WAV file is written
 * and the dialog closes.
 */
final class RecorderListener implements ActionListener, Runnable {
	/** what the voice stream plays: 16-bit mono at 44.1 kHz */
	private static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 1, true, false);
	private RecorderDialog dialog;
	/**
	 * The flag is written on the event thread and read by the recording loop, so volatile makes
	 * the Stop press visible there.
	 */
	private volatile boolean recording = false;

	RecorderListener(RecorderDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.jButtonRecord) {
			// Disabling Record keeps a second recording thread from being started.
			dialog.jButtonRecord.setEnabled(false);
			dialog.jButtonStop.setEnabled(true);
			dialog.jLabelInfo.setText(AppState.getResources().translate("Recording") + " " + dialog.file);
			recording = true;
			new Thread(this).start();
		} else {
			recording = false;
		}
	}

	public final void run() {
		ByteArrayOutputStream sound = new ByteArrayOutputStream();
		try {
			TargetDataLine line = AudioSystem.getTargetDataLine(FORMAT);
			line.open(FORMAT);
			line.start();
			// At 2 bytes per mono frame, 4410 bytes hold 2205 frames, which is 0.05 s at 44100
			// frames per second.
			byte[] buffer = new byte[4410]; // 50 ms
			while (recording) {
				sound.write(buffer, 0, line.read(buffer, 0, buffer.length));
			}
			line.stop();
			line.close();
			// The frame count is the byte count halved, since each frame is one 16-bit sample.
			AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(sound.toByteArray()), FORMAT, sound.size() / 2);
			AudioSystem.write(in, AudioFileFormat.Type.WAVE, new File(dialog.file));
			dialog.recorded = true;
			Log.logger.log(Level.INFO, "recorded " + sound.size() + " bytes to " + dialog.file);
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "recorder: " + e);
		}
		// Disposing even after a failure ends the modal wait in RecorderDialog's constructor, and
		// recorded then stays false.
		dialog.dispose();
	}
}
