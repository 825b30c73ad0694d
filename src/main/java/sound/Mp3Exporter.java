/*
 * Thread that encodes the raw PCM in GenerateMp3Stream.inputStream (44.1 kHz, 16-bit, stereo,
 * signed, little endian) to an MP3 file, taking its inputs from GenerateMp3Stream's static fields
 * and storing its status there. When the MPEG conversion throws, it writes a WAV file instead and
 * runs the external lame and rm commands on it. The progress dialog's stop button gets a
 * StopListener for this thread, and the dialog is hidden once writing ends.
 */
package sound;

import java.io.File;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.tritonus.share.sampled.AudioFileTypes;
import org.tritonus.share.sampled.Encodings;

import sirius.WindowHelper;
import sirius.dialog.ProgressDialog;
import sirius.tools.Log;

public final class Mp3Exporter extends Thread{

	public final void run() {
		try {
			AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);

			if(GenerateMp3Stream.dialog != null) ((ProgressDialog)GenerateMp3Stream.dialog).getStopButton().addActionListener(new StopListener(this));

			GenerateMp3Stream.outputType = GenerateMp3Stream.mp3Type;
			// The length argument of AudioInputStream is in sample frames, so totalSamples counts
			// 4-byte stereo frames.
			GenerateMp3Stream.audioStream= new AudioInputStream(GenerateMp3Stream.inputStream, format, GenerateMp3Stream.totalSamples);
			boolean isWav = false;
			try {
				GenerateMp3Stream.audioStream= GenerateMp3Stream.convertToEncoding(GenerateMp3Stream.audioStream, GenerateMp3Stream.mpegEncoding);
			} catch(Exception e) {
				// No MPEG encoder: write a WAV file and convert it with lame
				GenerateMp3Stream.audioStream= GenerateMp3Stream.convertToEncoding(GenerateMp3Stream.audioStream, Encodings.getEncoding("PCM_SIGNED"));
				GenerateMp3Stream.outputType= AudioFileTypes.getType("WAVE", "wav");
				GenerateMp3Stream.outputPath+= ".wav";
				isWav = true;
				Log.logger.log(Level.INFO,"wave crete - call lame");
			}
			File outputFile = GenerateMp3Stream.createOutputFile(GenerateMp3Stream.outputPath);
			GenerateMp3Stream.status= AudioSystem.write(GenerateMp3Stream.audioStream, GenerateMp3Stream.outputType, outputFile);
			if(isWav) {
				Runtime r = Runtime.getRuntime();
				// The output name cuts the path at its last dot, which removes the .wav added
				// above, so lame writes to the path as it was before.
				WindowHelper.exec(r, new String[]{"lame", GenerateMp3Stream.outputPath, GenerateMp3Stream.outputPath.substring(0, GenerateMp3Stream.outputPath.lastIndexOf("."))});
				// remove the wav file
				WindowHelper.exec(r, new String[]{"rm", GenerateMp3Stream.outputPath});
			}

			if(GenerateMp3Stream.dialog != null) GenerateMp3Stream.dialog.setVisible(false);
			Log.logger.log(Level.INFO,"******* "+GenerateMp3Stream.status);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
