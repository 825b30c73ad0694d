/*
 * Stand-in for a sound card's output line (these machines have no sound device): takes PCM into a
 * buffer, blocks the writer while the buffer is full, and once started lets it out at the pace of
 * real time into a WAV file (see CardMixer.outputFile).
 */
package stubs.card;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

final class CardSourceLine extends CardLine implements SourceDataLine {

    private byte[] ring;
    private int readPos, fill;
    private WavFile out;
    /** the file it writes */
    String file;

    CardSourceLine(CardMixer mixer, DataLine.Info info, AudioFormat format) {
        super(mixer, info, format);
    }

    void openDevice() throws LineUnavailableException {
        ring = new byte[bufferSize];
        readPos = fill = 0;
        try {
            file = mixer.outputFile();
            out = new WavFile(file, format);
        } catch (IOException e) {
            throw new LineUnavailableException("stand-in card: " + e);
        }
        Thread pump = new Thread(this::pump, "stand-in card output");
        pump.setDaemon(true);
        pump.start();
    }

    void closeDevice() {
        fill = 0;
        out.close();
    }

    /** Lets the buffered sound out to the file as fast as a card would play it. */
    private void pump() {
        int frameSize = format.getFrameSize();
        double bytesPerNano = format.getFrameRate() * frameSize / 1e9;
        byte[] chunk = new byte[ring.length];
        long last = System.nanoTime();
        double due = 0;
        WavFile wav = out;
        while (true) {
            int n;
            synchronized (this) {
                if (!open || wav != out) {
                    return;
                }
                long now = System.nanoTime();
                due = running ? due + (now - last) * bytesPerNano : 0;
                last = now;
                n = (int) Math.min(due, fill);
                n -= n % frameSize;
                for (int i = 0; i < n; i++) {
                    chunk[i] = ring[(readPos + i) % ring.length];
                }
                readPos = (readPos + n) % ring.length;
                fill -= n;
                // an emptied buffer loses the time it could not fill, as a card's underrun does
                due = fill == 0 ? 0 : due - n;
                frames += n / frameSize;
                // written before drain or close can see the buffer empty
                if (n > 0) {
                    wav.write(chunk, n);
                }
                notifyAll();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized int write(byte[] b, int off, int len) {
        if (len % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        int done = 0;
        while (done < len && open) {
            if (fill == ring.length) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            int n = Math.min(ring.length - fill, len - done);
            for (int i = 0; i < n; i++) {
                ring[(readPos + fill + i) % ring.length] = b[off + done + i];
            }
            fill += n;
            done += n;
        }
        return done;
    }

    public synchronized int available() {
        return open ? ring.length - fill : 0;
    }

    public synchronized void drain() {
        while (open && running && fill > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void flush() {
        fill = 0;
        notifyAll();
    }
}
