/*
 * Stand-in for a sound card's input line, the microphone (these machines have no sound device):
 * once started it captures at the pace of real time the WAV file named by the system property
 * stubs.card.in, converted to the line's format, and silence after its end or without one.
 */
package stubs.card;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

final class CardTargetLine extends CardLine implements TargetDataLine {

    private AudioInputStream source;
    /** bytes captured before the last start, and handed to the reader */
    private double captured;
    private long delivered, startNanos;

    CardTargetLine(CardMixer mixer, DataLine.Info info, AudioFormat format) {
        super(mixer, info, format);
    }

    void openDevice() throws LineUnavailableException {
        captured = delivered = 0;
        String in = System.getProperty("stubs.card.in");
        if (in == null) {
            return;
        }
        try {
            source = AudioSystem.getAudioInputStream(new File(in));
            if (!source.getFormat().matches(format)) {
                source = AudioSystem.getAudioInputStream(format, source);
            }
        } catch (Exception e) {
            throw new LineUnavailableException("stand-in card input " + in + ": " + e);
        }
    }

    void closeDevice() {
        try {
            if (source != null) {
                source.close();
            }
        } catch (IOException e) {
            System.err.println("stand-in card: " + e);
        }
        source = null;
    }

    public synchronized void start() {
        if (!running) {
            startNanos = System.nanoTime();
        }
        super.start();
    }

    public synchronized void stop() {
        captured = capturedBytes();
        super.stop();
    }

    private double capturedBytes() {
        double rate = format.getFrameRate() * format.getFrameSize() / 1e9;
        return captured + (running ? (System.nanoTime() - startNanos) * rate : 0);
    }

    public synchronized int available() {
        long n = (long) capturedBytes() - delivered;
        return open ? (int) Math.min(bufferSize, n - n % format.getFrameSize()) : 0;
    }

    /** Blocks until len bytes have been captured (or the line stops), as a card's read does. */
    public synchronized int read(byte[] b, int off, int len) {
        int frameSize = format.getFrameSize();
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        int done = 0;
        while (done < len && open && running) {
            int n = (int) Math.min(len - done, (long) capturedBytes() - delivered);
            n -= n % frameSize;
            if (n <= 0) {
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            int got = 0;
            try {
                while (source != null && got < n) {
                    int r = source.read(b, off + done + got, n - got);
                    if (r <= 0) {
                        source = null;
                    } else {
                        got += r;
                    }
                }
            } catch (IOException e) {
                source = null;
            }
            Arrays.fill(b, off + done + got, off + done + n, (byte) 0);
            done += n;
            delivered += n;
            frames += n / frameSize;
        }
        return done;
    }

    public void drain() {
    }

    public synchronized void flush() {
        delivered = (long) capturedBytes();
        delivered -= delivered % format.getFrameSize();
    }
}
