/*
 * An endless stream of zero bytes whose reported length is whatever setLength last stored; rewind
 * does nothing.
 */
package sound.stream;

import java.io.InputStream;

public final class SilentStream extends InputStream implements SizedStream
{
	private long length = 0;

	public final int read()
	{
		return 0;
    }
    
	public final long getLength()
	{
		return length;
    }
    
	public final void setLength(long length)
	{
		this.length = length;
    }
    
	public final void rewind()
	{
    }
}
