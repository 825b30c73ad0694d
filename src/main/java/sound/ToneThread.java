/*
 * Thread that plays a 200 Hz test tone on its own 8-bit mono signed line at 44100 Hz, also storing
 * the line in Tone.line. It generates samples one at a time into a 441-byte buffer and writes each
 * full buffer to the line. It drains, stops and closes the line at the end.
 */
package sound;

import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import sirius.tools.Log;

final class ToneThread extends Thread {

	private int bufferIndex=0;
	private Tone toneGenerator;
	/** this thread's own line and buffer, so tones started side by side do not share them */
	private SourceDataLine line;
	private byte[] buffer;

	ToneThread( Tone toneGenerator ) {
		super();
		this.toneGenerator=toneGenerator;
	}

	public final void run() {
		// Sample rate
		float sampleRate= 44100f;
		// Line memory buffer
		buffer= new byte[441];
		// Create local sourceDataLine: 8 bit, mono, signed, little endian
		AudioFormat audioFormat= new AudioFormat(sampleRate, 8, 1, true, false);

		try {
			Tone.line=line=AudioSystem.getSourceDataLine(audioFormat);
			line.open(audioFormat);
		} catch(LineUnavailableException e1) {
			e1.printStackTrace();
			return;
		}

		line.start();
		Log.logger.log(Level.INFO,"Start");

		Log.logger.log(Level.INFO,line.available()+",");
		Log.logger.log(Level.INFO,line.getBufferSize()+"[buf],");

		// The loop runs 1000 × 44100 samples, about 1000 seconds of sound; every 1000 samples it
		// sleeps until the line has at least 10000 free bytes.
		for(int i=0;i<(1000*sampleRate);i++) {

			if(i%1000==0){
				while( line.available() < 10000 ){
					try{sleep(1);} catch(InterruptedException e2){ e2.printStackTrace(); }
				}
			}
		   // Float division makes one period 220.5 samples, giving 200 Hz at amplitude 20 out of
		   // the byte range; e.g. i = 441 is exactly two periods, sample 0.
		   buffer[bufferIndex++] = (byte) (Math.sin((i/(sampleRate/200))*2*Math.PI) * 20);

			if(bufferIndex>=buffer.length){
				line.write(buffer,0,buffer.length);
				bufferIndex=0;
			}
			if(i%10000==10) {
				Log.logger.log(Level.INFO,line.available()+",");
				Log.logger.log(Level.INFO,line.getBufferSize()+"[buf],");
			}
		}
		line.drain();
		line.stop();
		line.close();
	}
}
