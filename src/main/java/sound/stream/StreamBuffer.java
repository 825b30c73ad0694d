/*
 * Wraps a source that must also give length, volume and description, passing those calls straight
 * to it while bytes go through a ring buffer. Each read first pulls source bytes into the ring
 * while bufferState reports fewer than 30 queued and the ring has room, then returns the oldest
 * buffered byte.
 */
package sound.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import sirius.tools.Log;

import sound.FlashTab;

// Prebuffers a stream in a ring buffer.
public class StreamBuffer extends InputStream implements ChannelVolumeControl, SizedStream, Describable
{
	private InputStream source;
	private SizedStream lengthSource;
	private ChannelVolumeControl volumeSource;
	private Describable descriptionSource;
	private FlashTab bufferState;
	private int readPos = 0;
	private int writePos = 0;
	private int bufferedCount = 0;
	/**
	 * Fixed capacity of 8,820,000 entries, one byte value in each int.
	 */
	private int ring[] = new int[8820000];
	public boolean passThrough = false;

	public StreamBuffer(InputStream source, FlashTab bufferState)
	{
		this.source = source;
		this.bufferState = bufferState;
		// A source lacking any of the three interfaces fails here with ClassCastException.
		lengthSource = (SizedStream)source;
		volumeSource = (ChannelVolumeControl)source;
		descriptionSource = (Describable)source;
    }

	public int read() throws IOException
	{
		// In this mode the ring is skipped and left as it is.
		if (this.passThrough)
			return this.source.read();

		while (true)
		{
			if (this.bufferState.queued < 30)
			{
				if (bufferedCount == ring.length)
					break;

				int b = source.read();

				if (b < 0)
					break;

				ring[writePos++] = b;

				if (writePos >= ring.length)
					writePos = 0;
				bufferedCount++;
            }
			else
				break;
        }

		int result;

		// With nothing buffered, the byte comes straight from the source (-1 at its end).
		if (bufferedCount > 0)
		{
			bufferedCount--;
			// Wrapping before the read keeps readPos within bounds after it reaches the end.
			if (readPos >= ring.length)
				readPos = 0;
			result = ring[readPos++];
        }
        else
        	return source.read();

    	return result;
    }

	public final long getLength()
	{
		return lengthSource.getLength();
	}

	public final double getLevel(int region)
	{
		return volumeSource.getLevel(region);
	}

	public final double getVolume(int region)
	{
		return volumeSource.getVolume(region);
	}

	public final void setVolume(int region, double value)
	{
		volumeSource.setVolume(region, value);
		Log.logger.log(Level.INFO, "set volume = " + value);
	}

	public final String getDescription()
	{
		return descriptionSource.getDescription();
	}

	public final void rewind()
	{
		// Buffered bytes are dropped, not replayed.
		readPos = 0;
		writePos = 0;
		bufferedCount = 0;
		lengthSource.rewind();
	}
}
