/*
 * Loads whole audio files that AudioSystem can open into one byte array and replays it as a
 * stream. Each two-byte sample is sent twice as a stereo frame, and each frame is sent repeatCount
 * times. With one file, a missing path first opens a RecorderDialog; if nothing was recorded, the
 * buffer stays null. A playlist is read into one buffer, one file after another. read() walks the
 * buffer once and then returns -1; rewind does nothing.
 */
package sound.stream;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import sirius.dialog.RecorderDialog;
import sirius.tools.Log;


public class GenerateVoiceStream extends InputStream 
implements SizedStream
{
	/**
	 * Holds the most recently opened stream; each one is closed after its bytes are copied.
	 */
	public AudioInputStream audioStream = null;

	private int currentByte = 0;

	private byte buffer[];

	private int bufferIndex = 0;

	/**
	 * Bytes returned so far; modulo 4 it gives the position inside the current frame.
	 */
	private int readCount = 0;
	
	/**
	 * Frames still to send for the current sample before moving on.
	 */
	private int repeatCountdown = 1;

	private int repeatCount = 1;


	public GenerateVoiceStream(String file)
	{
		
		try{
			File fileObject = new File(file);
		
			// When nothing was recorded, the constructor returns with both audioStream and buffer
			// null.
			if (!fileObject.exists()) {
				RecorderDialog rd = new RecorderDialog(file); 
				if(!rd.recorded){
					audioStream = null;
					return;
				}
			}
		
			audioStream = openAudioStream(file); 
			// The buffer size comes from available(); readFully blocks until it is full, or throws
			// an EOFException, which the catch below handles.
			buffer = new byte[audioStream.available()];
			new DataInputStream(audioStream).readFully(buffer);
			audioStream.close();

		}catch (IOException io){
			io.printStackTrace();
			return;
		}
	}

	public GenerateVoiceStream(List playlist, int repeatNb)
	{
		int length = 0;
		this.repeatCount = this.repeatCountdown = repeatNb;

		// First pass only sums sizes; a file that cannot be opened is logged and adds nothing.
		for(int i = 0; i < playlist.size(); i++){
			String fileName = (String)(playlist.get(i));
			try{
			audioStream = openAudioStream(fileName); 
			length += audioStream.available();
			audioStream.close();
			}catch (IOException io){
				io.printStackTrace();
			}
		}

		buffer = new byte[length];
		int bIndex = 0;
		// Second pass copies each file's bytes right after the previous file's.
		for(int i = 0; i < playlist.size(); i++){
			String fileName = (String)(playlist.get(i));
			try{
			audioStream = openAudioStream(fileName); 
			int av = audioStream.available();
			// the index advances by what each read delivers
			for(int r; av > 0 && (r = audioStream.read(buffer,bIndex,av)) > 0; av -= r){
				bIndex += r;
			}
			audioStream.close();
			}catch (IOException io){
				io.printStackTrace();
			}
		}
	}
	

	/**
	 * Any failure from AudioSystem is logged and turned into an IOException naming the file; the
	 * field audioStream is also set.
	 */
	private AudioInputStream openAudioStream(String fileName) throws IOException 
	{
			File inputFile = new File(fileName);
			audioStream = null;
			try {
					audioStream = AudioSystem.getAudioInputStream(inputFile);
				} catch (Exception e) {
					Log.logger.log(Level.INFO, "Error: " + e.getMessage());
				}

				if (audioStream == null) {
					throw new IOException("Cannot open \"" + fileName + "\"");
				}

			return audioStream;
	}

	public static void main(String args[])
	{
	}

// ------------------------------------------------------------
	public final long getLength()
	{
		// Buffer bytes; read() yields 2 × repeatCount times as many.
		return( buffer.length );
	}

	public final void rewind()
	{
	}

// ---------------------- read ----------------------------------------------

	// Each 16-bit sample is written to both stereo channels and repeated repeatCount times.
	@Override
	public int read() {
		if(bufferIndex < buffer.length){
			// Byte order per frame is low, high, low, high of the same sample. With repeatCount 3,
			// each 2-byte sample yields 12 bytes. The buffer length must be even.
			switch(readCount % 4){
			case 0:
				currentByte = (buffer[bufferIndex]) & 0xff;
				break;
			case 1:
				currentByte = (buffer[bufferIndex+1]) & 0xff;
				break;
			case 2:
				currentByte = (buffer[bufferIndex]) & 0xff;
				break;
			case 3:
				currentByte = (buffer[bufferIndex+1]) & 0xff;
				// After the fourth byte of a frame, the countdown decides whether the same sample
				// is sent again or the index moves on by one sample.
				repeatCountdown--;
				if(repeatCountdown == 0){
					bufferIndex += 2;
					repeatCountdown = repeatCount;
				}
				break;
			}
			readCount++;
		}else{
			// Past the buffer every call returns -1, the end-of-stream value.
			currentByte = -1;
		}
		return currentByte;
	}
}
