/*
 * Declares per-region volume setting and reading, plus a per-region level query.
 */
package sound.stream;

public interface ChannelVolumeControl
{
	public void setVolume(int region, double depth);
	public double getVolume(int region);
	public double getLevel(int region);
}
