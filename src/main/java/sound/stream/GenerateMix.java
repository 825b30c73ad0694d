package sound.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sums two 16-bit stereo little-endian streams sample by sample, clipped to 16 bits. The main
 * stream sets the end, the length, the description and the level; channel 0 is its volume and
 * channel 1 scales the music.
 */
public class GenerateMix extends InputStream implements ChannelVolumeControl, SizedStream, Describable
{
	private InputStream main;
	private InputStream music;
	private double musicVolume = 1.0;
	private int highByte = -1;

	public GenerateMix(InputStream main, InputStream music)
	{
		this.main = main;
		this.music = music;
	}

	public int read() throws IOException
	{
		if (highByte >= 0) {
			int b = highByte;
			highByte = -1;
			return b;
		}
		int lo = main.read();
		int hi = main.read();
		if (lo < 0 || hi < 0)
			return -1;
		int mlo = music.read();
		int mhi = music.read();
		int sample = (short)((hi << 8) | lo);
		// music that has ended adds silence
		if (mlo >= 0 && mhi >= 0)
			sample += (int)(musicVolume * (short)((mhi << 8) | mlo));
		sample = Math.max(-32768, Math.min(32767, sample));
		highByte = (sample >> 8) & 0xff;
		return sample & 0xff;
	}

	public final void setVolume(int region, double value)
	{
		if (region == 1)
			musicVolume = value;
		else
			((ChannelVolumeControl)main).setVolume(region, value);
	}

	public final double getVolume(int region)
	{
		return region == 1 ? musicVolume : ((ChannelVolumeControl)main).getVolume(region);
	}

	public final double getLevel(int region)
	{
		return ((ChannelVolumeControl)main).getLevel(region);
	}

	public final String getDescription()
	{
		return ((Describable)main).getDescription();
	}

	public final long getLength()
	{
		return ((SizedStream)main).getLength();
	}

	public final void rewind()
	{
		((SizedStream)main).rewind();
		((SizedStream)music).rewind();
		highByte = -1;
	}
}
