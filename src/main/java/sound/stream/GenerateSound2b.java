package sound.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import sirius.AppState;
import sirius.DataXY;
import sirius.tools.Log;

import sound.QSound;

/**
 * Generates a 16-bit stereo stream at 44100 frames per second from a DataXY. Row 0 holds the
 * modulation-rate curve and row 2 the timed sound events, whose y values are levels in percent.
 */
public class GenerateSound2b extends InputStream 
implements ChannelVolumeControl, SizedStream, Describable
{

	private double volume, leftStartTime, rightStartTime, t;
	private double prevTime, prevLevel, nextTime, nextLevel, prevEventTime, prevEventLevel, nextEventTime, nextEventLevel; 
	private double baseFrequency, sample;
	private DataXY data = null;
	private long length, position;
	private int dataIndex, eventIndex;
	private int lowByte, highByte;
	
	private QSound qs = null; 

	private boolean pendingByte, leftNext;
	private double nextRetune, lastRetune;

	private double prevSampleLeft, prevSampleRight;
	private double fi_r, fi_l;

	private InputStream musicStream = null;
	private int musicLow, musicHigh;
	private double gain, fr, correction = 1.0;
	private String inf;

	private boolean fadeVolume; 
	private double saveVolume;

	/**
	 * rewind() derives the end from the last row-0 point, so row 0 needs at least one point.
	 */
	public GenerateSound2b(DataXY data)
	{
		this.data = data;
		rewind();
	}
		
// ---------------------- read ----------------------------------------------

	@Override
	public int read() throws IOException {
		// Four reads make one frame: the low and high byte of one channel, then of the other. A
		// sample is computed only on the low byte, and position advances once per frame.
		if(leftNext){
			if(pendingByte){
				leftNext = false; pendingByte = false;
				return(highByte);
			}else{
				pendingByte = true;
				generateSample(true);
				return lowByte;
			}
		}else{
			if(pendingByte){
				leftNext = true; pendingByte = false;
				return highByte;
			}else{
				pendingByte = true;
				generateSample(false);
				position++;
				return lowByte;
			}
		}
	}

// --------------------- generateSample -------------------------------------
	
	private int generateSample( boolean left) throws IOException
	{
		if(position < length){
			t = position / 44100.0;
			
			// Once t reaches the current row-0 breakpoint, step to the next segment. Past the last
			// breakpoint, generation stops with -1.
			if(data.times[0][dataIndex] <= t){
				length = (long)(data.times[0][data.counts[0]-1] * 44100.0);
				dataIndex++;
				if(data.counts[0] <= dataIndex){
					dataIndex--;
					return(-1);
				}

				if(dataIndex < data.counts[0]){
					nextTime = data.times[0][dataIndex];
					prevTime = data.times[0][dataIndex - 1];
					nextLevel = data.values[0][dataIndex];
					prevLevel = data.values[0][dataIndex - 1];

				}else{
					Log.logger.log(Level.INFO,"iT break; data.length, iData" + length + ", " + position);
					return(-1);
				}
			}

			try{
			 // Row 2 is stepped the same way. Each event reached builds a new QSound: mode 1 sets
			 // a sine frequency, mode 2 plays a file from the open list. After the last event,
			 // eventIndex stays past it and no further sound is started.
			 if(eventIndex < data.counts[2] && data.times[2][eventIndex] <= t){
				if(data.counts[2] <= eventIndex){
					eventIndex--;
					return(-1);
				}
				qs  = new QSound(data.levels[2][eventIndex]);
				
				inf = QSound.description(data.levels[2][eventIndex]);
				
				if(qs.getMode() == 1){
					baseFrequency = QSound.frequencies[qs.getNote()]; 
					baseFrequency = baseFrequency * qs.getOctave();
					musicStream = null;
				}
				if(qs.getMode() == 2){
					ArrayList playlist = new ArrayList();
					playlist.add(AppState.openFiles.get(qs.getList()));
					musicStream = new GenerateMusic(playlist,true);
				}
				eventIndex++;
				if(eventIndex >= data.counts[2]){
					// the last event has no next point and holds its own level to the end
					prevEventLevel = nextEventLevel = data.values[2][eventIndex - 1];
					return(-1);
				}
				nextEventTime = data.times[2][eventIndex];
				prevEventTime = data.times[2][eventIndex-1];
				nextEventLevel = data.values[2][eventIndex];
				prevEventLevel = data.values[2][eventIndex-1];
			 }
			}catch (ArrayIndexOutOfBoundsException ar){
				Log.logger.log(Level.INFO,"sound:");
				for(int ii = 0; ii < data.times.length; ii++){
					Log.logger.log(Level.INFO, (int)data.times[2][ii]+":"+data.values[2][ii]+",");
				}
			}

			if(qs.getMode() == 1 || qs.getMode() == 2){
				double eventElapsed = t - prevEventTime;
				// Linear interpolation between neighbouring points. For example, 20 at 0 s and 80
				// at 10 s give 50 at 5 s, which becomes a factor of 0.5 below.
				double level = prevEventLevel + (nextEventLevel-prevEventLevel)*( eventElapsed/(nextEventTime-prevEventTime));

				double elapsed = t - prevTime;
				double rate  = prevLevel + (nextLevel - prevLevel)*(elapsed/(nextTime - prevTime));

				double carrier = 0.0;
if(musicStream == null){
   if(qs.getSource() == 0){
			if(left){
				carrier = QSound.sine(2.0 * Math.PI * fi_l*(t - leftStartTime));
			}else{
				carrier = QSound.sine(2.0 * Math.PI * fi_r*(t - rightStartTime));
			}
   }else if(qs.getSource() == 1){
			if(left){
				carrier = QSound.sine(2.0 * Math.PI * fi_l * (t - leftStartTime));
			}else{
				carrier = QSound.sine(2.0 * Math.PI * fi_r * (t - rightStartTime));
			}
   }
}else{
	// 16-bit little-endian sample from the music stream
	musicLow=musicStream.read(); musicHigh=musicStream.read();
	// The cast to short sign-extends, so bytes 0x00, 0xC0 give -16384, i.e. -0.5.
	carrier=(short)(((musicHigh&0xFF)<<8)+(musicLow&0xFF)) / 32768.0;
}

		gain = qs.modulationGain(2.0 * Math.PI * fr * (t - lastRetune));

		if(qs.getSource() == 0){
				sample = level/100.0*volume*gain*carrier;
			
			if(left){
				if(baseFrequency != fi_l){
					// switch frequency only at a zero crossing
					if(prevSampleLeft < 0.0 && sample >= 0.0 || sample == 0.0){
						fi_l = baseFrequency;
						leftStartTime = t;
						sample = 0.0;
					}
					prevSampleLeft = sample;
				}
			}else{
				if(baseFrequency != fi_r){
					if(prevSampleRight < 0.0 && sample >= 0.0 || sample == 0.0){
						fi_r = baseFrequency;
						rightStartTime = t;
						sample =0.0;
					}

					prevSampleRight = sample;
				}
			}
		}else if(qs.getSource() == 1){
// frq diff.		
			sample = level/100.0*volume*carrier;
			if(left){
				if(baseFrequency != fi_l){
					if(prevSampleLeft < 0.0 && sample >= 0.0 || sample == 0.0){
						fi_l = baseFrequency;
						leftStartTime = t;
						sample =0.0;
					}
					prevSampleLeft = sample;
				}
			}else{
				// In source 1 the right channel runs fr above the left, which gives a beat at the
				// modulation rate. The tolerance absorbs rounding in the sum.
				if(Math.abs((baseFrequency + fr) - fi_r) > 0.00001){
					if(prevSampleRight < 0.0 && sample >= 0.0 || sample == 0.0){
						fi_r = baseFrequency + fr;
						rightStartTime = t;
						sample =0.0;
					}
					prevSampleRight = sample;
				}
			}			
		}
		
			// The modulation rate is re-read only after a full period and rounded to 0.1 Hz. For
			// example, rate = 7.46 gives 7.5 Hz, and the next update comes 0.133 s later.
			if(nextRetune < t){
				fr = 0.1 * Math.round(rate*10.0);
				lastRetune = t;
				// a rate that rounds to 0 is read again on the next sample
				nextRetune = fr > 0.0 ? t + 1.0 / fr : t;
				// fade out during the last four seconds
				if((length - position) < 176400L){
					if(!fadeVolume){
						fadeVolume = true;
						saveVolume = volume;
					}
					volume = saveVolume * ((length - position) / 176400.0);
				}
			}

			sample = sample * correction;
			// Clipping guard: correction is lowered by the factor that lands this sample at ±0.98,
			// and it stays lowered for the rest of the stream. From 1.0, a scaled value of 1.25
			// sets it to 0.784.
			if(sample <= -1.0 || sample >= 1.0){
				double factor = 0.98 / Math.abs(sample);
				correction = correction * factor;
				Log.logger.log(Level.INFO,"u out: "+sample+" set new correct volume: "+correction);
				sample = sample * factor;
			}
		}

		// Two's complement, little-endian: -16384 gives low 0x00, high 0xC0.
		int i = (int)(sample*32768.0);
		lowByte = i & 0xff;
		highByte = (i >> 8) & 0xff;
		return(lowByte);
		}else{
			lowByte = -1;
			highByte = -1;
			return(-1);
		}
	}

	public static void main(String args[])
	{
	}

// ------------------------------------------------------------

	public final long getLength()
	{
		// length counts frames (last row-0 time × 44100); the shift doubles it.
		return (length << 1);
	}
// ------------------------------------------------------------

	public final String getDescription()
	{
	    double d = Math.round(fr*10.0)/10.0;
		return("fr.: "+ d +" Hz, \n"+inf);
	}

// ------------------------------------------------------------

	public final double getVolume(int i)
	{
	    return(volume);
	}
	public final void setVolume(int c, double v)
	{
		// Only channel 0 is settable, and values outside 0..1 are ignored.
		if(c == 0){
			if(v >= 0.0 && v <= 1.0){
				volume = v;
			}
		}
	}

	public final void rewind()
	{
		// Sets the end frame and zeroes all indices and segment endpoints, so playback restarts
		// from the first breakpoint and event.
		length = (long)(data.times[0][data.counts[0]-1]*44100.0);
		nextEventLevel = prevEventLevel = nextEventTime = prevEventTime = 0.0; 
		nextLevel = prevLevel = nextTime = prevTime = 0.0; 
		eventIndex = 0;
		dataIndex = 0;
		position = 0;
		// the next read starts a frame
		pendingByte = leftNext = false;
		if(musicStream != null){
			((SizedStream)musicStream).rewind();
		}
		fadeVolume = false;
	}

	// returns the current modulation frequency
	public final double getLevel(int chan)
	{
		return(fr);
	}


}
