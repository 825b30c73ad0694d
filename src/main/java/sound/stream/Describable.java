/*
 * Declares a single method that returns a descriptive text string.
 */
package sound.stream;

public interface Describable
{
	public String getDescription();
}
