/*
 * Turns a DataXY curve set into an endless-looking stereo 16-bit byte stream at 44100 frames per
 * second that ends once the last row-0 time is passed. read() splits each frame into four bytes
 * and calls generateSample once per channel. generateSample moves a cursor through row 0, whose
 * segment bounds are copied into the current GenerateOneSound, and a cursor through row 2, whose
 * events each build a new GenerateOneSound from a QSound code. When an event replaces a playing
 * sound, the two are blended linearly over 0.8 s. rewind(), which the constructor calls, resets
 * both cursors, the sounds and the crossfade.
 */
package sound.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import sirius.AppState;
import sirius.DataXY;
import sirius.tools.Log;

import sound.PlaySound;
import sound.QSound;

public class GenerateSound3 extends InputStream 
implements ChannelVolumeControl, SizedStream, Describable
{

	/**
	 * Row 0 gives the stream length and the level segments; row 2 gives the event times and
	 * values, and levels[2] holds each event's QSound code.
	 */
	private DataXY data = null;
	
	private double time = 0.0;
	
	private QSound qs = null; 

	private double volume = 0.9;
	/**
	 * length counts frames, not bytes; position counts frames and is advanced once per frame by
	 * read().
	 */
	private long length, position = 0L;
	private int dataIndex = 0, eventIndex=0;

	private double prevTime, nextTime;
	private double prevLevel, nextLevel;
	private double prevEventTime, nextEventTime;
	private double prevEventLevel, nextEventLevel;

	private double baseLevel = 0.0;
	private double sample = 0.0;
	
	/**
	 * True after a channel's low byte has been returned and its high byte is still due.
	 */
	private boolean pendingByte = false;
	
	private int lowByte, highByte;

	private InputStream musicStream = null;

	private PlaySound parent = null;

	private double defaultFrequency = 1000.0;

	private String inf = "";


	public GenerateSound3(DataXY data)
	{
		this.data = data;
		rewind();
		Log.logger.log(Level.INFO,"GenerateSound3, len="+length);
	}

	public GenerateSound3(DataXY data, PlaySound parent, double volume)
	{
		this(data);
		this.parent = parent; 
		this.volume = volume;
		Log.logger.log(Level.INFO,"set volume = "+volume);
	}

	/**
	 * currentGOS plays the latest event; prevGOS is the sound it replaced and is still sampled
	 * while a crossfade runs.
	 */
	private GenerateOneSound currentGOS = null;
	private GenerateOneSound prevGOS = null;
		
// ---------------------- read ----------------------------------------------

	@Override
	public int read() throws IOException {
		// secondByte true means the first channel is next: calls go low/high for
		// generateSample(true), then low/high for generateSample(false). position advances only
		// after the second channel's sample, so both channels of a frame share one time.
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
				generateSample(false);
				position++;
				return lowByte;
			}
		}
	}

	private boolean secondByte = true;
	/**
	 * read() ignores the return value and uses lowByte and highByte, so on the early -1 returns
	 * the bytes of the previous sample are handed out again.
	 */
	private int generateSample( boolean firstCh) throws IOException
	{
if (position < this.length){ 
		time = position / 44100.0;
		
		// Once time reaches the row-0 point at dataIndex, the cursor moves on and loads the
		// segment ending there. With times 0, 10, 20, at time 0 dataIndex goes to 1 and the
		// segment is 0 s to 10 s.
		if(data.times[0][dataIndex] <= time){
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
				
				// The playing sound takes the new segment in place, so it follows the row-0 curve
				// without being rebuilt.
				if(currentGOS != null){	
					currentGOS.length = length;
					currentGOS.nextTime = nextTime;
					currentGOS.prevTime = prevTime;
					currentGOS.prevLevel = prevLevel;
					currentGOS.nextLevel = nextLevel;
				}

			}else{
				Log.logger.log(Level.INFO,"iT break; data.length, iData" + length + ", " + position);
				return(-1);
			}
		}

		try{
		 // currentGOS is created only here. The first row-2 event must therefore fall at or before
		 // time 0, or nextSample below has no sound to call. After the last event, eventIndex
		 // stays past it and no further sound is started.
		 if(eventIndex < data.counts[2] && data.times[2][eventIndex] <= time){
			if(data.counts[2] <= eventIndex){
				eventIndex--;
				return(-1);
			}

			// The new sound starts at the current frame and copies length, volume and the current
			// row-0 segment.
			prevGOS = currentGOS;
			currentGOS = new GenerateOneSound();
			currentGOS.setParent(parent);
			currentGOS.startPosition = position;
			currentGOS.length = length;
			currentGOS.setVolume(volume);
		
			currentGOS.nextTime = nextTime;
			currentGOS.prevTime = prevTime;
			currentGOS.prevLevel = prevLevel;
			currentGOS.nextLevel = nextLevel;

			if(prevGOS != null){
				// the new sound takes over the state of the previous one, which fades out over 0.8 s
				crossfade = true;
				// Only the new sound keeps the parent link.
				prevGOS.setParent(null);
				crossfadeEnd = time + 0.8;
				
				currentGOS.setLeftState(prevGOS.getLeftState());
				currentGOS.setRightState(prevGOS.getRightState());
				currentGOS.setModulationState(prevGOS.getModulationState());
			}

			qs  = new QSound(data.levels[2][eventIndex]);
			inf = QSound.description(data.levels[2][eventIndex]);
			// Mode 1 sets the base frequency from the note table times the octave factor and drops
			// any music stream; mode 2 opens a GenerateMusic over the open file chosen by
			// qs.getList(). Any other mode keeps baseLevel and musicStream from the previous
			// event.
			if(qs.getMode() == 1){
				baseLevel = QSound.frequencies[qs.getNote()]; 
				baseLevel = baseLevel * qs.getOctave();
				musicStream = null;
			}
			if(qs.getMode() == 2){
				ArrayList playlist = new ArrayList();
				playlist.add(AppState.openFiles.get(qs.getList()));
				musicStream = new GenerateMusic(playlist,true);
			}
			currentGOS.sound = qs;
			currentGOS.baseLevel = baseLevel;
			currentGOS.setMusicStream(musicStream);
			eventIndex++;
			if(eventIndex >= data.counts[2]){
				// the last event has no next point and holds its own level to the end
				currentGOS.prevEventLevel = data.values[2][eventIndex - 1];
				return(-1);
			}
			// The row-2 segment from this event to the next one is handed to the new sound.
			nextEventTime = data.times[2][eventIndex];
			prevEventTime = data.times[2][eventIndex - 1];
			nextEventLevel = data.values[2][eventIndex];
			prevEventLevel = data.values[2][eventIndex - 1];

			currentGOS.prevEventTime = prevEventTime;
			currentGOS.nextEventTime = nextEventTime;
			currentGOS.prevEventLevel = prevEventLevel;
			currentGOS.nextEventLevel = nextEventLevel;
		 }
		}catch (ArrayIndexOutOfBoundsException ar){
			Log.logger.log(Level.INFO,"sound:");
			for(int ii = 0; ii < data.times.length; ii++){
				Log.logger.log(Level.INFO, (int) data.times[2][ii]+":"+data.values[2][ii]+",");
			}
		}

		// Both sounds are asked for a sample on every call during a crossfade, so each keeps its
		// own timing running.
		sample = currentGOS.nextSample(firstCh);
		if(crossfade){
			if(crossfadeEnd > time){
				// The weights always sum to 1. Example: 0.2 s after the switch, crossfadeEnd −
				// time = 0.6, so the new sound gets 0.25 and the old one 0.75.
				sample =(sample * ( 1.0 - (crossfadeEnd - time)/0.8))+
				 (prevGOS.nextSample(firstCh) * ((crossfadeEnd - time))/0.8);
			}else{
				crossfade = false;
			}
		}
		
//-----------------		
		int i = (int)(sample*32768);
		// Two's-complement split of the scaled value: −0.5 gives −16384, so the low byte is 0x00
		// and the high byte 0xC0.
		lowByte = i & 0xff;
		highByte = (i >> 8) & 0xff;
		return lowByte;
}else{
	lowByte = -1;
	highByte = -1;
	return -1;
}
	}
	/**
	 * crossfadeEnd is the stream time in seconds at which prevGOS stops being sampled.
	 */
	private boolean crossfade = false;
	private double crossfadeEnd;

	
	public static void main(String args[])
	{
	}

// ------------------------------------------------------------

	public final long getLength()
	{
		// Twice the frame count.
		return ( length << 1);
	}
// ------------------------------------------------------------

	public final String getDescription()
	{
		return(inf);
	}

// ------------------------------------------------------------

	public final double getVolume(int i)
	{
	    return(volume);
	}
	/**
	 * Only channel 0 and values from 0 to 1 are taken; the value is stored for sounds created
	 * later and also passed to the playing one.
	 */
	public final void setVolume(int c, double v)
	{
		if(c == 0 && v >= 0.0 && v <= 1.0){
			if(currentGOS != null){
				Log.logger.log(Level.INFO,"gos set volume = "+v);
				volume = v;
				currentGOS.setVolume(v);
			}else{
				Log.logger.log(Level.INFO,"set volume = "+v);
				volume = v;
			}
		}
	}

	public final void rewind()
	{
		// Row 0 needs at least one point. A last time of 120.0 s gives 5,292,000 frames.
		length = (long)(data.times[0][data.counts[0]-1]*44100.0);
		nextEventLevel =  prevEventLevel = nextEventTime = prevEventTime = 0.0; 
		nextLevel = prevLevel = nextTime = prevTime = 0.0; 
		eventIndex = dataIndex = 0;
		position = 0;
		// the next read starts a frame, with its first channel
		pendingByte = false;
		secondByte = true;
		if(musicStream != null){
			((SizedStream)musicStream).rewind();
		}
		// With no sound left, playback needs the first row-2 event to be reached again before
		// nextSample can be called.
		currentGOS = prevGOS = null;
		crossfade = false;
	}

	// returns the frequency of the current sound, or the default one when none plays
	public final double getLevel(int chan)
	{
		if(currentGOS == null){
			return(defaultFrequency);
		}
		return(currentGOS.getFrequency());
	}


}
