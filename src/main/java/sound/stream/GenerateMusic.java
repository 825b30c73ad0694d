package sound.stream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import sirius.tools.Log;

/**
 * Background music: the listed files (File or path, WAV or MP3) decoded one after another as
 * 44.1 kHz 16-bit stereo little-endian PCM, from the first again when loop is set.
 */
public class GenerateMusic extends InputStream implements SizedStream
{
	public static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);

	private List files;
	private boolean loop;
	private int fileIndex = 0;
	private AudioInputStream current = null;
	private byte[] buffer = new byte[4096];
	private int bufferPos = 0, bufferLimit = 0;
	// bytes read since the list was last started, so an empty list does not loop for ever
	private long passBytes = 0;

	public GenerateMusic(List files, boolean loop)
	{
		this.files = files;
		this.loop = loop;
		Log.logger.log(Level.INFO, "GenerateMusic " + files);
	}

	/** Opens the file at index and converts it to FORMAT; null when it cannot be read. */
	private AudioInputStream open(int index)
	{
		Object file = files.get(index);
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(file instanceof File ? (File)file : new File(file.toString()));
			AudioFormat f = in.getFormat();
			if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding()) || f.getSampleSizeInBits() != 16) {
				in = AudioSystem.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
						f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false), in);
			}
			if (!in.getFormat().matches(FORMAT))
				in = AudioSystem.getAudioInputStream(FORMAT, in);
			return in;
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "music " + file + ": " + e);
			return null;
		}
	}

	private static void close(InputStream in)
	{
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int read() throws IOException
	{
		while (bufferPos >= bufferLimit) {
			int n = current == null ? -1 : current.read(buffer, 0, buffer.length);
			if (n > 0) {
				bufferPos = 0;
				bufferLimit = n;
				passBytes += n;
				continue;
			}
			close(current);
			current = null;
			if (fileIndex >= files.size()) {
				if (!loop || passBytes == 0)
					return -1;
				fileIndex = 0;
				passBytes = 0;
			}
			current = open(fileIndex++);
		}
		return buffer[bufferPos++] & 0xff;
	}

	/** the length is known for the files whose decoder tells it (WAV); an MP3 adds nothing */
	public final long getLength()
	{
		long length = 0;
		for (int i = 0; i < files.size(); i++) {
			AudioInputStream in = open(i);
			if (in != null && in.getFrameLength() > 0)
				length += in.getFrameLength() * 2;
			close(in);
		}
		return length;
	}

	public final void rewind()
	{
		close(current);
		current = null;
		fileIndex = 0;
		passBytes = 0;
		bufferPos = bufferLimit = 0;
	}
}
