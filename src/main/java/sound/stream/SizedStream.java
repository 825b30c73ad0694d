/*
 * Declares a length query and a rewind operation for streams.
 */
package sound.stream;

public interface SizedStream
{
	public long getLength();
	public void rewind();
}
