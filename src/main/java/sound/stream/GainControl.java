/*
 * Declares a single method for setting a gain value given as double.
 */
package sound.stream;

public interface GainControl
{
	public void setGain(double gain);
}
