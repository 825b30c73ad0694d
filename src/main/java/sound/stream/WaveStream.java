package sound.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import sirius.tools.Log;

/**
 * Plays the listed streams back to back, in list order.
 */
public class WaveStream extends InputStream implements ChannelVolumeControl, SizedStream, Describable
{
	private Iterator streamIterator = null;
    private InputStream currentStream = null;
    private int totalLength = 0;
	private JProgressBar progressBar;
	private JLabel timeLabel;
	private int totalSeconds;
	private List streams;
	private int bytesRead = 0;

	public static void main(String[] args)
	{
	}

	private boolean advance()
	{
		if (streamIterator.hasNext())
		{
        	currentStream = (InputStream)streamIterator.next();
        	return true;
        }
        else
        	return false;
    }

	public WaveStream(List streams, JProgressBar progressBar)
	{
		this.streams = streams;
		this.progressBar = progressBar;
		
		streamIterator = streams.iterator();
		rewind();
    }

	public WaveStream(List streams, JProgressBar progressBar, JLabel timeLabel)
	{
		this(streams, progressBar);
		this.timeLabel = timeLabel;
	}

	public int read() throws IOException
	{
    	// When the current stream ends, the next one is opened and its first byte returned within
    	// the same call; a next stream that is empty is passed over the same way.
    	int i = currentStream.read();
    	bytesRead++;

    	while (i == -1)
    	{
        	if (!advance())
        		return -1;
        	else
        		i = currentStream.read();
        }

		// 176400 bytes per second comes from 44100 frames of 4 bytes each.
		if ((bytesRead % 10000) == 0)
		{
			if (progressBar != null)
				progressBar.setValue(bytesRead);
				
			if (timeLabel != null)
				timeLabel.setText(formatTime(bytesRead / 176400, totalSeconds));
		}
		
    	return i;
    }

	/**
	 * For example, 125 and 300 give " 2:05 min. /  5:00 min.".
	 */
	public static String formatTime(int current, int total)
	{
		return String.format("%2d:%02d min. / %2d:%02d min.", current / 60, current % 60, total / 60, total % 60);
    }

	public final long getLength()
	{
		return totalLength;
	}

	public final double getLevel(int region)
	{
		return 0;
	}

	public final String getDescription()
	{
		// The current stream must implement Describable, or the cast throws ClassCastException.
		// The same holds for ChannelVolumeControl below.
		return ((Describable)currentStream).getDescription();
	}

	public final double getVolume(int region)
	{
		return ((ChannelVolumeControl)currentStream).getVolume(region);
	}

	public final void setVolume(int region, double value)
	{
		((ChannelVolumeControl)currentStream).setVolume(region, value);
	}

	public final void rewind()
	{
		// Starts again at the first stream, each stream from its beginning.
		streamIterator = streams.iterator();
		totalLength = 0;
		bytesRead = 0;
		for (int i = 0; i < streams.size(); i++)
		{
			try
			{
				// A stream that is not a SizedStream is logged, adds nothing to totalLength and
				// is not rewound.
				SizedStream stream = (SizedStream)streams.get(i);
				stream.rewind();
				totalLength += stream.getLength();
            }
            catch (Exception ex)
            {
				Log.logger.log(Level.INFO, "i:" + i);
				ex.printStackTrace();
            }
        }

		advance();

		if (progressBar != null)
		{
			progressBar.setMinimum(0);
			// Stream lengths count half the bytes read, so the bar runs to twice their sum.
			// Likewise totalLength / 88200 equals totalLength * 2 / 176400 seconds.
			progressBar.setMaximum(totalLength << 1);
		}

		totalSeconds = totalLength / 88200;
	}
}
