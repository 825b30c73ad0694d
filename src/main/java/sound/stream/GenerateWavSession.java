package sound.stream;

import java.io.InputStream;
import java.util.logging.Level;

import sirius.tools.Log;

/**
 * Serves a tone-modulated signal built from one session's command bytes. The whole signal is built
 * in the constructor and then streamed from memory.
 */
public class GenerateWavSession extends InputStream implements SizedStream
{
    private double[] samples = null;
    private static double sampleRate;
    private static double clockRate;
    private static double samplePeriod; // period (time for each sample)
    private static double tuneFrequency;
    private static double periodSamples;
    private static int tableSize;
    private static double[] timeTable;
    private static double[] stateTable;
    private static double offset;

    private int readPos = 0;
    private boolean lowByteNext = true;
    private boolean leftChannel = true;

    /**
     * The session's data becomes the command payload, and option becomes the extended header byte.
     */
    public GenerateWavSession(GenerateDataSession session, int type, int channel, int option)
    {
        samples = this.buildSignal(session.data, type, channel, option);
    }

    private static int sumBytes(int[] bytes)
    {
        int sum = 0;
        for (int i = 0; i < bytes.length; i++)
            sum += bytes[i];
        return sum;
    }

    /**
     * The frame is laid out as header, two size bytes, the 16-value sync block, the command, then
     * one checksum byte. Type 1 and type 3 pick their own header code byte, with type 3 also
     * appending the 25-value table. Any other type ends the header with the channel. An extended
     * value of -1 or below adds no extra byte.
     */
    private static double[] buildSignal(int []command, int type, int channel, int extended)
    {
        int[] header = null;
        
        if (type == 1)
        {        
            if (extended > -1)
                header = new int[] { 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 133, extended };
            else
                header = new int[] { 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 133 };                
        }
        else if (type == 3)
        {
            if (extended > -1)
                header = new int[] { 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 44, extended };
            else
                header = new int[] { 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 44 };

            // append the pre-tune sequence to the header
            int[] preTune = new int[25];
            preTune[0] = 0x4;
            preTune[1] = 0x0;
            preTune[2] = 0xff;
            preTune[3] = 0x00;
            preTune[4] = 0x80;
            preTune[5] = 0x1f;
            preTune[6] = 0x45;
            preTune[7] = 0x80;
            preTune[8] = 0x80;
            preTune[9] = 0x00;
            preTune[10] = 0xff;
            preTune[11] = 0x25;
            preTune[12] = 0x5f;
            preTune[13] = 0xff;
            preTune[14] = 0x00;
            preTune[15] = 0x00;
            preTune[16] = 0x40;
            preTune[17] = 0xa4;
            preTune[18] = 0x4f;
            preTune[19] = 0x55;
            preTune[20] = 0x55;
            preTune[21] = 0x55;
            preTune[22] = 0x6a;
            preTune[23] = 0xc3;
            preTune[24] = 0x44;

            int[] preTuneHeader = new int[header.length + preTune.length];
            // j indexes header first and is reset to 0 when i reaches header.length, so the same
            // counter then walks preTune.
            for (int i = 0, j = 0; i < preTuneHeader.length; i++){
                if (i < header.length)
                    preTuneHeader[i] = header[j++];
                else {
                    if (i == header.length)
                        j = 0; // restart the offset for the copy of preTune[]
                    preTuneHeader[i] = preTune[j++];
                }
            }

            header = preTuneHeader;
        }
        else
            header = new int[] { 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 0xf, 20, channel };

        // sync block: 16 values, all 0x00 except 0xff at index 8
        int[] sync = new int[1 * 16];
        for (int i=0;i<sync.length;i++)
        {
            if (i == 8)
                sync [i] = 0xff;
            else
                sync[i] = 0x00;
        }
        // buffer size as two bytes (high, low)
        int size = sync.length + command.length;
        int[] size2 = new int[2];
        // For example, a 100-value command gives size 116 and bytes {0, 116}.
        size2[0] = size / 256;
        size2[1] = size % 256;

        // checksum
        int[] check = new int[1];
        // The checksum covers size, sync and command but not the header, and is kept to its low 8
        // bits. The sync block alone adds 255.
        int sum = sumBytes(command) + sumBytes(sync) + sumBytes(size2);
        check[0] = sum % 256;

        int[] frame = new int[header.length + size2.length + sync.length + command.length + check.length];
        System.out.println("len: " + frame.length);

        int j = 0;
        for(int i=0;i<header.length;i++)
            frame[j++] = header[i];
        for(int i=0;i<size2.length;i++)
            frame[j++] = size2[i];
        for(int i=0;i<sync.length;i++)
            frame[j++] = sync[i];
        for(int i=0;i<command.length;i++)
            frame[j++] = command[i];
        for(int i=0;i<check.length;i++)
            frame[j++] = check[i];

        Log.logger.log(Level.INFO, "{");
        for (int i=0;i<frame.length;i++)
            Log.logger.log(Level.INFO, frame[i] + ",");
        Log.logger.log(Level.INFO, "}");
        
        return modulateBits(frame);
    }

    /**
     * Rewrites the shared static fields on every call. With the numbers below, periodSamples is
     * floor(1 / (1.25e-7 * 2000)) = 4000, and tuneFrequency becomes 1 / (1.25e-7 * 3984), about
     * 2008 Hz.
     */
    private static double[] modulateBits(int[] serialBytes)
    {
        sampleRate = 44100;
        clockRate = 8000000;
        samplePeriod = 1 / clockRate; // period (time for each sample)
        tuneFrequency = 2000;
        periodSamples = Math.floor((1 / (samplePeriod * tuneFrequency))); // how many samples make up the tune period?

        // size of the time and state tables
        tableSize = 32;

        // compute the frequency using the tableSize as signal period
        tuneFrequency = 1 / (samplePeriod * (periodSamples - Math.floor(tableSize / 2)));

        // index variables for buffer positions, state positions etc..
        int i = 0, j = 0, k = 0;

        timeTable = new double[tableSize];
        stateTable = new double[tableSize];

        offset = 0;
        // fill the time table and clear the state table
        for (i = 0; i < tableSize; i++)
        {
            // For example, entry 0 holds 7 / 44100 s and entry 31 holds 38 / 44100 s.
            timeTable[i] = (i + 7) / sampleRate;
            stateTable[i] = 0.0;
        }
        k = 0;
        j = 0;
        int state = 0;
        int bitq = 0;
        // Sized exactly: 44100 lead samples plus (n + 1) bytes of 10 bits at 52 samples each. For
        // 50 bytes that is 44100 + 51 * 520 = 70620.
        double[] temp = new double[44100 + (serialBytes.length + 1) * 13 * 4 * 10];
        double volume = 0.9;
        
        for (i = 0; i < 44100;i++) // one second of constant level before the data
            temp[k++] = volume;

        for (i = -1; i < serialBytes.length; i++) // starts at -1 to emit one leading idle byte
        {
            // each byte is sent as 10 bits of 52 samples each
            int mask = 0x80;
            int value = 0;
            if (i >= 0)
                value = serialBytes[i];
            // Bit 0 is always 0 and bit 1 always 1, so every byte starts with that fixed pair
            // before its data.
            for (j = 0; j < 10; j++) // 10 bits per byte: 0, 1, then 8 data bits MSB first
            {
                if (i < 0) // leading idle byte: all zero bits
                    state = 0;
                else if (j > 9) // stop bit (0)
                    state = 0;
                else if (j > 1) // actual data bits
                {
                    if ((value & mask) > 0)
                        state = 1;
                    else
                        state = 0;
                    // The mask moves from 0x80 down to 0x01 over the 8 data bits.
                    mask = mask / 2;
                }
                else
                    state = j;

                // Each counter is bumped before it is used, so a one bit starts at +volume and a
                // zero bit at -volume.
                int state10 = 1;
                int state20 = 0;
                for (bitq = 0; bitq < 13*4; bitq++)
                {
                    if (bitq % 4 == 0)
                        state10++;

                    if (bitq % 2 == 0)
                        state20++;

                    // A one bit flips sign every 4 samples, giving an 8-sample cycle of about 5512
                    // Hz (6.5 cycles per bit). A zero bit flips every 2 samples, giving a 4-sample
                    // cycle of about 11025 Hz (13 cycles per bit).
                    if (state == 1)
                    {
                        // a one bit uses four-sample phase steps
                        double pos = (bitq % 4);

                        // determine the direction of the swing (+ or -)
                        if (state10 % 2 == 0)
                            temp[k++] = volume * Math.sin(pos * Math.PI / 4 + Math.PI / 2);
                        else
                            temp[k++] = volume * Math.sin(pos * Math.PI / 4 + (6.0 / 4.0) * Math.PI);
                    }
                    else
                    {
                        // a zero bit uses two-sample phase steps
                        double pos = (bitq % 2);

                        // determine the direction of the swing (+ or -)
                        if (state20 % 2 == 0)
                            temp[k++] = volume * Math.sin(pos * Math.PI / 2 + Math.PI / 2);
                        else
                            temp[k++] = volume * Math.sin(pos * Math.PI / 2 + (6.0 / 4.0) * Math.PI);
                    }
                }                                                                   
            }
        }

        double[] outData = new double[k];
        for (int x = 0; x < k; x++)
            outData[x] = temp[x];

        return outData;
    }

    public static void main(String[] args)
    {
        System.exit(0);
    }

	// returns each sample as 16-bit little-endian, followed by two zero bytes
	public int read()
	{
		// Volume never exceeds 0.9, so a sample scales to at most 29491 and fits 16 bits. For -0.9
		// the value is -29491 = 0x8CCD, giving bytes 0xCD then 0x8C, because >> keeps the sign.
		if (readPos < samples.length) {
			if (lowByteNext) {  
				lowByteNext = false;

				if (leftChannel)
					return (int)(samples[readPos] * 32768.) & 0x00ff;                    
				else
					return 0; 
			} else {
				lowByteNext = true;

				if (leftChannel) {
					leftChannel = false;
					return ((int)(samples[readPos] * 32768.) >> 8) & 0x00ff;
				} else {
					readPos += 1;
					leftChannel = true;
					return 0;
				}
			}
		} else
			return -1;
	}

	public final long getLength()
	{
		return 2 * samples.length;
	}

	/**
	 * Leaves readPos unchanged.
	 */
	public final void rewind()
	{
	}
}
