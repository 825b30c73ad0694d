/*
 * Stand-in for the sound card (these machines have no sound device): a Java Sound mixer whose
 * output lines write WAV files at the pace of real time and whose input lines capture a WAV file.
 * An output line writes the file named by the system property stubs.card.out (default
 * card-out.wav); while another open line writes that, the same name with -2, -3, ... before .wav.
 */
package stubs.card;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

final class CardMixer extends CardPart implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Stand-in card", "stubs", "sound card writing WAV files", "1.0") {
    };
    private static final int ANY = AudioSystem.NOT_SPECIFIED;

    private final DataLine.Info sourceInfo = new DataLine.Info(SourceDataLine.class, formats(), ANY, ANY);
    private final DataLine.Info targetInfo = new DataLine.Info(TargetDataLine.class, formats(), ANY, ANY);
    private final List<Line> sourceLines = new ArrayList<>();
    private final List<Line> targetLines = new ArrayList<>();
    /** the files the open output lines write */
    private final List<String> outputs = new ArrayList<>();
    private boolean open;

    /** signed PCM of 8 or 16 bits, mono or stereo, either byte order, at any rate */
    private static AudioFormat[] formats() {
        List<AudioFormat> list = new ArrayList<>();
        for (int bits = 8; bits <= 16; bits += 8) {
            for (int channels = 1; channels <= 2; channels++) {
                list.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, bits, channels, bits / 8 * channels, ANY, false));
                list.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, bits, channels, bits / 8 * channels, ANY, true));
            }
        }
        return list.toArray(new AudioFormat[0]);
    }

    /** the file named by stubs.card.out, or when an open line writes it, that name with -2, -3, ... */
    synchronized String outputFile() {
        String name = System.getProperty("stubs.card.out", "card-out.wav");
        int dot = name.toLowerCase().endsWith(".wav") ? name.length() - 4 : name.length();
        String file = name;
        for (int n = 2; outputs.contains(file); n++) {
            file = name.substring(0, dot) + "-" + n + name.substring(dot);
        }
        outputs.add(file);
        return file;
    }

    synchronized void opened(CardLine line) {
        (line instanceof SourceDataLine ? sourceLines : targetLines).add(line);
    }

    synchronized void closed(CardLine line) {
        (line instanceof SourceDataLine ? sourceLines : targetLines).remove(line);
        if (line instanceof CardSourceLine) {
            outputs.remove(((CardSourceLine) line).file);
        }
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { sourceInfo };
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] { targetInfo };
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(sourceInfo) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return info.matches(targetInfo) ? getTargetLineInfo() : new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.matches(sourceInfo) || info.matches(targetInfo);
    }

    /** A new line, its default format the first fully given one asked for (else CD quality). */
    public Line getLine(Line.Info info) {
        AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0
                && ((DataLine.Info) info).getFormats()[0].getSampleRate() > 0) {
            format = ((DataLine.Info) info).getFormats()[0];
        }
        if (info.matches(sourceInfo)) {
            return new CardSourceLine(this, sourceInfo, format);
        }
        if (info.matches(targetInfo)) {
            return new CardTargetLine(this, targetInfo, format);
        }
        throw new IllegalArgumentException("stand-in card has no line " + info);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? ANY : 0;
    }

    public synchronized Line[] getSourceLines() {
        return sourceLines.toArray(new Line[0]);
    }

    public synchronized Line[] getTargetLines() {
        return targetLines.toArray(new Line[0]);
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("stand-in card does not synchronize lines");
    }

    public void unsynchronize(Line[] lines) {
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
