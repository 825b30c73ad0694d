/*
 * Stand-in for a sound card's data line (these machines have no sound device): what the source
 * and target lines of the stand-in card share, i.e. format, buffer, open/start state, position.
 */
package stubs.card;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;

abstract class CardLine extends CardPart implements DataLine {

    final CardMixer mixer;
    final DataLine.Info info;
    AudioFormat format;
    int bufferSize;
    volatile boolean open, running;
    /** frames that went out to (or came in from) the card since open */
    long frames;

    CardLine(CardMixer mixer, DataLine.Info info, AudioFormat format) {
        this.mixer = mixer;
        this.info = info;
        this.format = format;
    }

    public void open() throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (open) {
            return;
        }
        if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleRate() <= 0 || format.getFrameSize() <= 0) {
            throw new LineUnavailableException("stand-in card: only PCM_SIGNED with a given rate, not " + format);
        }
        this.format = format;
        int frameSize = format.getFrameSize();
        // half a second by default, as the usual cards give
        int size = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * frameSize;
        this.bufferSize = Math.max(frameSize, size - size % frameSize);
        frames = 0;
        openDevice();
        open = true;
        mixer.opened(this);
    }

    /** opens what the line reads from or writes to */
    abstract void openDevice() throws LineUnavailableException;

    abstract void closeDevice();

    public synchronized void close() {
        if (!open) {
            return;
        }
        open = false;
        running = false;
        closeDevice();
        mixer.closed(this);
        notifyAll();
    }

    public synchronized void start() {
        running = true;
        notifyAll();
    }

    public synchronized void stop() {
        running = false;
        notifyAll();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public boolean isOpen() {
        return open;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) frames;
    }

    public long getLongFramePosition() {
        return frames;
    }

    public long getMicrosecondPosition() {
        return (long) (frames * 1000000.0 / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public javax.sound.sampled.Line.Info getLineInfo() {
        return info;
    }
}
