/*
 * Generates an open-ended stereo 16-bit stream from one QSound, with no data curve. The carrier is
 * a sine whose frequency comes from the sound's note and octave, and setGain supplies the
 * modulation frequency. Requested volume and modulation frequency take effect inside
 * generateSample: volume at a rising zero crossing, frequency at the end of a modulation period.
 * Source 0 multiplies the carrier by the modulation gain; source 1 leaves the gain out and shifts
 * the right channel's frequency by the modulation frequency. A parent with light enabled gets one
 * setStimLevels call per modulation period.
 */
package sound.stream;

import java.io.InputStream;
import java.util.logging.Level;

import sirius.tools.Log;

import sound.PlaySound;
import sound.QSound;

public class GenerateSoundRealTime extends InputStream 
implements GainControl, ChannelVolumeControl, SizedStream, Describable
{

	/**
	 * The volume actually applied; targetVolume holds the requested one until a zero crossing.
	 */
	private double volume = 0.4;
	private long position = 0L;
	
	/**
	 * Mode, source, note, octave and modulationGain all come from this sound.
	 */
	QSound currentSound = null; 

	private double time = 0.0, filterGain;
	
	double baseLevel = 0.0;
	private double sample = 0.0;
	
	private boolean pendingByte = false;
	
	private int lowByte, highByte;

	private PlaySound parent = null;

	/**
	 * The modulation frequency in use, in 0.1 Hz steps; targetFrequency is the requested one.
	 */
	private double frequency = 1000.0;

	private double prevSampleRight, prevSampleLeft;
	private double nextRetune = -1.0, lastRetune = 0.0;
	/**
	 * Carrier frequency per channel, starting at 0; the start times are each channel's phase
	 * origin.
	 */
	private double leftLevel = 0.0, rightLevel = 0.0;
	private double leftStartTime, rightStartTime;

	private boolean secondByte = true;

	private String inf = "";


	public GenerateSoundRealTime()
	{
		rewind();
	}

	public GenerateSoundRealTime(PlaySound parent, double volume, QSound qs)
	{
		this.parent = parent; 
		currentSound = qs;
		frequency = 10.0;
		// Base carrier frequency, for example a table entry of 440 with octave factor 2 gives 880
		// Hz.
		baseLevel = QSound.frequencies[currentSound.getNote()] * currentSound.getOctave();
		targetVolume = volume;
		this.volume = volume;
		source = currentSound.getSource();
	}

	public final void setTargetVolume(double val)
	{ 
		targetVolume = val;
	}
		
// ---------------------- read ----------------------------------------------

	@Override
	public int read() {
		// Unlike the data-driven streams, position advances before the second channel's sample, so
		// that channel is computed at the next frame's time.
		if(secondByte){
			if(pendingByte){
				secondByte = false; pendingByte = false;
				return(highByte);
			}else{
				pendingByte = true;
				generateSample(true);
				return lowByte;
			}
		}else{
			if(pendingByte){
				secondByte = true; pendingByte = false;
				return highByte;
			}else{
				pendingByte = true;
				position++;
				generateSample(false);
				return lowByte;
			}
		}
	}
	private double prevLevelSample = 0.0;
	private double prevSample = 0.0;
	private int source;

	private double targetFrequency = 10.0, targetVolume;
	private double phase, prevPhase=0.0;

	private double gain = 1.0;

	private int generateSample( boolean firstCh)
	{
		time = position / 44100.0;
		
		if(currentSound.getMode() == 1 || currentSound.getMode() == 2){
			// apply a new volume only at a zero crossing
			if(targetVolume != volume){
				// sample still holds the previous call's output, so this fires on a rising
				// crossing or right away when volume is 0.
				if(prevLevelSample < 0.0 && sample >= 0.0 || volume == 0.0){
					volume = targetVolume;
					Log.logger.log(Level.INFO,"new volume:" + volume);
				}
				prevLevelSample = sample;
			}

//-- Generate            	
			double sourceSample = 0.0;
			// Both sources build the carrier the same way; they differ only in how the sample is
			// scaled and retuned below.
			if(this.source == 0){
				if(firstCh){
					sourceSample = QSound.sine(2.0 * Math.PI * leftLevel * (time - leftStartTime));
				}else{
					sourceSample = QSound.sine(2.0 * Math.PI * rightLevel * (time - rightStartTime));
				}
			}else if(this.source == 1){
				if(firstCh){
					sourceSample = QSound.sine(2.0 * Math.PI * leftLevel * (time - leftStartTime));
				}else{
					sourceSample = QSound.sine(2.0 * Math.PI * rightLevel * (time - rightStartTime));
				}
			}
		
			// The phase restarts at 0 on each retune because it is measured from lastRetune.
			filterGain = currentSound.modulationGain(2.0 * Math.PI * frequency *(time - lastRetune));

			//--------------------------------------------------
			if(parent != null && firstCh && parent.lightEnabled){
				// Fraction of the current modulation cycle; at 10 Hz, 0.05 s after a retune gives
				// 0.5, so the parent is called once per cycle, at mid-cycle.
				phase = frequency * (time - lastRetune) - Math.floor(frequency * (time - lastRetune));
				if(prevPhase < 0.5 && phase >= 0.5){
					parent.setStimLevels(time, frequency, 1.0);
				}
				prevPhase = phase;
			}
			//--------------------------------------------------
			
			if(this.source == 0){
				sample = volume * filterGain * sourceSample;
				if(firstCh){
					// The new frequency is taken at a rising crossing and the phase origin moves
					// to now, so the new sine starts from 0 with no jump.
					if(baseLevel != leftLevel){
						if(prevSampleLeft < 0.0 && sample >= 0.0 || sample == 0.0){
							leftLevel = baseLevel;
							leftStartTime = time;
							sample = 0.0;
						}
						prevSampleLeft = sample;
					}
				}else{
					if(baseLevel != rightLevel){
						if(prevSampleRight < 0.0 && sample >= 0.0 || sample == 0.0){
							rightLevel = baseLevel;
							rightStartTime = time;
							sample = 0.0;
						}
						prevSampleRight = sample;
					}
				}
			}else if(this.source == 1){
// frq diff.		
				sample = volume*sourceSample;
				if(firstCh){
					if(baseLevel != leftLevel){
						if(prevSampleLeft < 0.0 && sample >= 0.0 || sample == 0.0){
							leftLevel = baseLevel;
							leftStartTime = time;
							sample = 0.0;
						}
						prevSampleLeft = sample;
					}
				}else{
					// The right channel runs at base plus modulation frequency, for example 440 +
					// 10 = 450 Hz; the tolerance absorbs rounding in that floating-point sum.
					if(Math.abs((baseLevel + frequency) - rightLevel) > 0.00001){
						if(prevSampleRight < 0.0 && sample >= 0.0 || sample == 0.0){
							rightLevel = baseLevel + frequency;
							rightStartTime = time;
							sample = 0.0;
						}
						prevSampleRight = sample;
					}
				}			
			}
		
			//	MODULATION:
			if(nextRetune < time){
				// nextRetune starts at -1, so the first sample retunes at once. After that,
				// retuning happens only after a full period, in 0.1 Hz steps; a rate that rounds
				// to 0 is read again on the next sample.
				frequency = 0.1 * Math.round(targetFrequency * 10.0);
				lastRetune = time;
				nextRetune = frequency > 0.0 ? time + 1.0 / frequency : time;
			}

			// gain only scales against clipping; it is unrelated to the modulation frequency set
			// by setGain.
			sample = sample * gain;

			// Clipping guard: gain is lowered by the factor that lands this sample at ±0.98, and
			// it is never raised again.
			if(sample <= -1.0 || sample >= 1.0){
				double factor = 0.98 / Math.abs(sample);
				gain = gain * factor;
				Log.logger.log(Level.INFO,"u out: "+sample+" set new correct volume: "+gain);
				sample = sample * factor;
			}
		}
		
//-----------------		
	    int l = (int)(sample*32768);
		// Same two's-complement split into low and high byte as the other streams.
		lowByte = l & 0xff;
		highByte = (l >> 8) & 0xff;
		return lowByte;
	}

	public static void main(String args[])
	{
	}

// ------------------------------------------------------------

	public final long getLength()
	{
		// 0 reports no fixed length.
		return 0L;
	}
// ------------------------------------------------------------

	public final String getDescription()
	{
    	// For example 7.46 Hz is shown as 7.5 Hz.
    	double fr = Math.round(frequency * 10.0) / 10.0;
		return("fr.: "+ fr +" Hz, \n"+inf);
	}

// ------------------------------------------------------------

	public final double getVolume(int i)
	{
	    return(volume);
	}
	public final void setVolume(int c, double v)
	{
		// Only channel 0 is used; there is no range check, and the value is applied at the next
		// zero crossing.
		if(c == 0){
			this.targetVolume = v;
		}
	}

	public final void rewind()
	{
	}

	// returns the requested modulation frequency
	public final double getLevel(int chan)
	{
		return(targetFrequency);
	}

	/**
	 * Sets the requested modulation frequency, which is applied at the next retune.
	 */
	public final void setGain(double gain)
	{
		this.targetFrequency = gain;
	}

	@Override
	public void reset(){
		// Moving time back to 0 also moves the phase origins and the modulation origin to 0.
		this.position = 0L;
		leftStartTime = 0.0;
		rightStartTime = 0.0;
		lastRetune = 0.0;
	}
}
