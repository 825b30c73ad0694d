/*
 * Part of the sound card stand-in (these machines have no sound device): the WAV file the card's
 * output goes to. The header's sizes are rewritten after every block, so the file stays valid
 * even when the program is killed.
 */
package stubs.card;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;

final class WavFile {

    private final RandomAccessFile file;
    private final AudioFormat format;
    private long dataBytes;
    private boolean closed;

    WavFile(String name, AudioFormat format) throws IOException {
        this.format = format;
        file = new RandomAccessFile(name, "rw");
        file.setLength(0);
        header();
    }

    /** Appends len bytes of the line's PCM (WAV keeps 8 bits unsigned and 16 bits little-endian). */
    synchronized void write(byte[] b, int len) {
        int sampleBytes = format.getSampleSizeInBits() / 8;
        for (int i = 0; i < len; i += sampleBytes) {
            if (sampleBytes == 1) {
                b[i] ^= (byte) 0x80;
            } else if (format.isBigEndian()) {
                for (int j = 0; j < sampleBytes / 2; j++) {
                    byte t = b[i + j];
                    b[i + j] = b[i + sampleBytes - 1 - j];
                    b[i + sampleBytes - 1 - j] = t;
                }
            }
        }
        if (closed) {
            return;
        }
        try {
            file.seek(44 + dataBytes);
            file.write(b, 0, len);
            dataBytes += len;
            header();
        } catch (IOException e) {
            System.err.println("stand-in card: " + e);
        }
    }

    private void header() throws IOException {
        int frameSize = format.getFrameSize();
        int rate = (int) format.getSampleRate();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes));
        h.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1);
        h.putShort((short) format.getChannels()).putInt(rate).putInt(rate * frameSize);
        h.putShort((short) frameSize).putShort((short) format.getSampleSizeInBits());
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
        file.seek(0);
        file.write(h.array());
    }

    synchronized void close() {
        closed = true;
        try {
            file.close();
        } catch (IOException e) {
            System.err.println("stand-in card: " + e);
        }
    }
}
