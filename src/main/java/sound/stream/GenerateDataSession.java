package sound.stream;

/**
 * The command bytes of one session, as GenerateWavSession sends them through the sound card.
 */
public class GenerateDataSession
{
	public int[] data;

	public GenerateDataSession(int[] data)
	{
		this.data = data;
	}
}
