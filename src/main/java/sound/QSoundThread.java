/*
 * Thread that synthesizes a continuous tone from qSound's note and octave, amplitude-modulated at
 * 5 Hz. It writes the tone as 16-bit stereo little-endian frames to the line until stopRequested
 * is set, and then drains and stops the line.
 */
package sound;

import java.util.logging.Level;

import javax.sound.sampled.SourceDataLine;

import sirius.tools.Log;

/**
 * 16-bit, 2 chanels
 */
public final class QSoundThread extends Thread
{
	private QSound    qSound = null;
	public  boolean stopRequested = false;
	private SourceDataLine   line;
	private byte[] buffer = new byte[4096];

	public QSoundThread( String name, QSound qSound, SourceDataLine line ) {
		super( name );
		this.qSound = qSound;
		this.line   = line;
	}// QSSThread

 	public final void run(){
 		int bytesRead = 0;
		double t = 0d;
		double modulationFrequencyHz = 5.0d;
		int cycle = 0;

 		 Log.logger.log(Level.INFO,"START SOUND LINE (s = stop, r,l = select channel)" );

 		 while( !stopRequested && bytesRead != -1 ){
			// Holds qSound's monitor while one 4096-byte buffer (1024 frames) is filled, so code
			// synchronizing on qSound cannot change the note mid-buffer; bytesRead is always the
			// full length here.
			synchronized( qSound ){
				bytesRead = buffer.length;

		double soundFrequencyHz = QSound.frequencies[ qSound.getNote() ] * qSound.getOctave();

				for( int i = 0; i < buffer.length/4 ; i++ ){

			// cycle keeps counting across buffers, so the phase runs on without jumps; t2 is 2π
			// times the elapsed seconds, e.g. cycle 44100 gives 2π.
			double t2   = 2 * Math.PI * (cycle++/44100.0);

			double left    = 32768 * PlaySound.sine( t2 * soundFrequencyHz ) * qSound.modulationGain( t2 * modulationFrequencyHz );
			double right    = 32768 * PlaySound.sine( t2 * soundFrequencyHz ) * qSound.modulationGain( t2 * modulationFrequencyHz );

			// The sample is split into high and low byte of its two's complement. Both channels
			// get the same sample.
			byte msb = (byte)((int)left >> 8);
			byte lsb = (byte)(int)left;
			byte msb2 = (byte)((int)right >> 8);
			byte lsb2 = (byte)(int)right;


			// little endian, left then right
			buffer[0x00+i*4]=lsb;
			buffer[0x01+i*4]=msb;
			buffer[0x02+i*4]=lsb2;
			buffer[0x03+i*4]=msb2;

		}
		}
			if( bytesRead != -1){
				line.write( buffer, 0, bytesRead );
			}
			yield();
		}//while
		line.drain();
		line.stop();
	}//run
}
