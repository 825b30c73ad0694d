/*
 * Produces endless stereo noise as 16-bit signed little-endian PCM at 44.1 kHz. Each sample is
 * random amplitude scaled by synth.modulationGain of a slow 0.2 Hz phase, with the left channel's
 * phase shifted by pi. read refills a 2048-byte buffer whenever it has been consumed. rewind
 * resets the buffer and sample counter so the next read starts again at time zero. main plays the
 * same signal straight to a sound line, with keys to mute a channel or change depth.
 */
package sound.stream;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import sound.QSound;

public class GenerateWaves extends InputStream implements SizedStream
{
	/**
	 * Holds 512 frames of 4 bytes each; because bufferPos and bufferLimit both start at 0, the
	 * first read fills it.
	 */
	private byte buffer[] = new byte[2048];
	private int bufferPos = 0;
	private int bufferLimit = 0;
	/**
	 * Keeps counting across refills so the modulation phase carries on smoothly from one buffer to
	 * the next.
	 */
	private int sampleCount = 0;
	private double time;
	private QSound synth = new QSound(1, 1, 1, 1, 4, 1, 0);


	public static void main(String[] args)
	{
		try
		{
			// At 0.2 Hz one modulation cycle takes 5 seconds, which is 220500 samples.
			double glideFreq = 0.2;
			byte[] audioData = new byte[4096];
			// 16-bit signed little-endian stereo PCM at 44.1 kHz.
			int nSamplingRate = 44100;
			int nSampleSize = 16;
			boolean bSigned = true;
			boolean bBigEndian = false;
			boolean bStereo = true;
			AudioFormat format = new AudioFormat(
					nSamplingRate,
					nSampleSize,
					bStereo ? 2 : 1,
					bSigned,
					bBigEndian);

			SourceDataLine line = null;
			DataLine.Info info = new DataLine.Info(SourceDataLine.class,
					format);
			line = (SourceDataLine)AudioSystem.getLine(info);
			line.open(format);

			if (line != null)
			{
				line.start();
				int nBytesRead = 0;
				char q = ' ';
				int index = 0;
				QSound synth = new QSound(1, 1, 1, 1, 4, 1, 0);
				boolean rightMute = false;
				boolean leftMute = false;

				System.out.println("START SOUND LINE (s = stop, r,l = select channel)");
				while ((q != 's') && (nBytesRead != -1))
				{
					// Reading only when input is available keeps key handling from blocking
					// playback.
					if (System.in.available() > 0)
					{
						q = (char)System.in.read();
						if (q == 'r')
						{
							leftMute = true;
							rightMute = false;
						}
						else if (q == 'l')
						{
							leftMute = false;
							rightMute = true;
						}
						else if (q == 'b')
						{
							leftMute = false;
							rightMute = false;
						}
						else if ((q >= '0') && (q < '6'))
							synth.setDepth(q - '0');
					}

					nBytesRead = audioData.length;

					// Each pass builds 1024 frames, 4096 bytes divided by 4 bytes per frame.
					for (int i = 0; i < audioData.length / 4; i++)
					{
						double time = index++ / (double)nSamplingRate;
						// The pi offset puts the two channels half a cycle apart, so their gains
						// swing in opposite directions.
						double volLeft = 32768.0 * Math.random() * synth.modulationGain(2 * Math.PI * time * glideFreq + Math.PI);
						double volRight = 32768.0 * Math.random() * synth.modulationGain(2 * Math.PI * time * glideFreq);

						if (rightMute)
							volRight = 0;
						else if (leftMute)
							volLeft = 0;
						// The casts truncate: for 1000.5, 1000.5/256 gives 3 and 1000.5%256 gives
						// 232, stored as 0xE8, which together make 0x03E8, or 1000.
						byte left1 = (byte)(volLeft / 256);
						byte left2 = (byte)(volLeft % 256);
						byte right1 = (byte)(volRight / 256);
						byte right2 = (byte)(volRight % 256);

						// Little endian order.
						// Left channel.
						audioData[i * 4] = left2;
						audioData[i * 4 + 1] = left1;
						// Right channel.
						audioData[i * 4 + 2] = right2;
						audioData[i * 4 + 3] = right1;
					}

					if (nBytesRead != -1)
					{
						line.write(audioData, 0, nBytesRead);
                    }
                }
                // Draining before stop lets the queued audio finish playing.
                line.drain();
                line.stop();
				line.close();
            }
		}
		catch (LineUnavailableException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }

	public GenerateWaves()
	{
	}

	public int read()
	{
		if (bufferPos == bufferLimit)
		{
			double freq = 0.2;
			bufferLimit = buffer.length;
			bufferPos = 0;

			for (int i = 0; i < buffer.length / 4; i++)
			{
				time = sampleCount++ / 44100.0;
				double volLeft = 32768.0 * Math.random() * synth.modulationGain(2 * Math.PI * time * freq + Math.PI);
				double volRight = 32768.0 * Math.random() * synth.modulationGain(2 * Math.PI * time * freq);

				byte left1 = (byte)(volLeft / 256);
				byte left2 = (byte)(volLeft % 256);
				byte right1 = (byte)(volRight / 256);
				byte right2 = (byte)(volRight % 256);

				// Little endian order.
				// Left channel.
				this.buffer[i * 4] = left2;
				this.buffer[i * 4 + 1] = left1;
				// Right channel.
				this.buffer[i * 4 + 2] = right2;
				this.buffer[i * 4 + 3] = right1;
            }
        }
        
        // The mask turns a signed byte into 0..255, so read never returns -1.
        return this.buffer[this.bufferPos++] & 0xff;
    }

	public final long getLength()
	{
		return 444100;
	}

	public final void rewind()
	{
		// Only the buffer and counter are reset; the synth's depth setting is kept.
		bufferPos = 0;
		bufferLimit = 0;
		sampleCount = 0;
	}
}
