/*
 * Plays sound and stimulation on one static SourceDataLine that all instances share. The line is
 * opened on first demand at 44.1 kHz, 16-bit stereo, with a 200 ms buffer, on the first mixer that
 * offers data lines. startAudioThread feeds a QSound to it on a QSoundThread. startStim runs the
 * stimulation stream on a PlayStimThread with the flash and intensity tables, creating the thread
 * or resuming a suspended one. Stopping only sets flags on these threads.
 */
package sound;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

import pcmm.SerialTerminal;

import sirius.AppState;
import sirius.tools.Log;

public class PlaySound {

    /**
     * Shared by getSharedLine, startAudioThread and every PlayStimThread started here.
     */
    private static SourceDataLine line = null;
    private static QSoundThread playThread;
    private static Mixer mixer;
    public PlayStimThread stimThread;
    public boolean lightEnabled = false;
    public FlashTab lightSettings = new FlashTab();
    private IntensityTab soundSettings = new IntensityTab();

    public static void main(String[] args) {
    }

    /**
     * Returns the sine of the specified angle
     */
    public static double sine(double angle) {
        return Math.sin(angle);
    }

    public static void startAudioThread(QSound sound) {
        // AudioFormat = PCM 44 kHz 16-bit Stereo signed Little-endian
        AudioFormat fmt = new AudioFormat(44100.0f, 16, 2, true, false);

        // Without a line nothing is started; getLine has already shown the error message.
        if ((line = getLine(fmt)) != null) {
            line.start();
            playThread = new QSoundThread("play-AVS", sound, line);
            playThread.start();
        }
    }

    public final void startStim(InputStream stream, boolean playLight, SerialTerminal terminal) {

        lightEnabled = playLight;

        Log.logger.log(Level.INFO, "startStim (step 1)");
        // A new thread is made when none exists or the last one has finished, and it runs at
        // maximum priority.
        if (stimThread == null || stimThread.isFinished()) {
            stimThread = new PlayStimThread("play-AVS", line, stream, lightEnabled, terminal, lightSettings, soundSettings);
            stimThread.setPriority(Thread.MAX_PRIORITY);
            stimThread.start();
            Log.logger.log(Level.INFO, "startStim (step 2) - new PlayStimThread");
        } else {
            // A suspended thread is reused with the new stream and terminal. A thread that is
            // still running is left unchanged, and the case is only logged.
            if (stimThread.isSuspended()) {
                stimThread.reconfigure(line, stream, terminal);
                stimThread.setSuspended(false);
            } else {
                Log.logger.log(Level.INFO, "pst.isStop=" + stimThread.isSuspended() + " thread.state-" + stimThread.getState());
                Log.logger.log(Level.INFO, "startStim ERROR");
            }
        }
    }

    /**
     * Suspends the running stimulation, if there is one.
     */
    public final void stopStim() {
        // Only a thread that is not already suspended is suspended; without a line nothing is
        // done.
        if (line != null && stimThread != null) {
            if (!stimThread.isSuspended()) {
                stimThread.setSuspended(true);
            }
        }
    }

    /**
     * Requires an existing stimThread. The offset goes to the flash table, the offset and power
     * pair goes to the timed volumes, and intensity goes to setOffset.
     */
    public final void setStimLevels(double offset, double intensity, double power) {
        stimThread.flashTab.push(offset);
        stimThread.timedVolumes.record(offset, power);
        stimThread.setOffset(intensity);
    }

    public static void stopAudioThread() {
        if (line != null && playThread != null) {
            // Only raises the stop flag and returns at once.
            playThread.stopRequested = true;
        }
    }

    private static SourceDataLine openDataLine(AudioFormat fmt, int bufferMicroseconds) {
        line = null;
        // Names of the mixers that have at least one DataLine source line, in AudioSystem order.
        List devNames = new ArrayList();
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mi);
            boolean isok = false;
            for (Line.Info linfo : mixer.getSourceLineInfo()) {
                if (linfo instanceof DataLine.Info) {
                    isok = true;
                }
            }
            if (isok) {
                devNames.add(mi.getName());
            }
        }
        String[] suportedDevNames = new String[devNames.size()];
        devNames.toArray(suportedDevNames);

        Map devCfgMap = new HashMap();
        String dev = null;
        if (suportedDevNames.length > 0) {
            for (int i = 0; i < suportedDevNames.length; i++) {
                Log.logger.log(Level.INFO, "Dev[" + i + "] = " + suportedDevNames[i].toString());
            }


            // The first such device is the one used, on Linux as elsewhere.
            dev = suportedDevNames[0];
            if (AppState.linux) {
                dev = suportedDevNames[0];
            }
        }
        if (dev != null) {
            Mixer.Info chosenInfo = null;
            // Finds the first mixer with that name that also offers a data line.
            for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                {
                    Mixer mixer = AudioSystem.getMixer(mi);
                    boolean isok = false;
                    for (Line.Info linfo : mixer.getSourceLineInfo()) {
                        if (linfo instanceof DataLine.Info) {
                            isok = true;
                        }
                    }
                    if (isok) {
                        if (mi.getName().equals(dev)) {
                            chosenInfo = mi;
                            break;
                        }
                    }
                }

            }
            if (chosenInfo != null) {
                // Kept in the static field, so the opened mixer stays reachable after this method
                // returns.
                mixer = AudioSystem.getMixer(chosenInfo);
                try {
                    mixer.open();
                    // Buffer size for bufferMicroseconds of sound.
                    int size = (int) (fmt.getFrameSize() * fmt.getFrameRate()
                            * bufferMicroseconds / 1000000f);
                    // Size must be at least 500.
                    if (size < 500) {
                        size = 500;
                    }
                    // For example, 200000 µs at 44.1 kHz, 16-bit stereo gives 4 bytes × 44100 ×
                    // 0.2 = 35280 bytes.
                    Log.logger.log(Level.INFO, "bufferSize=" + size);
                    DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt, size);
                    if (mixer.isLineSupported(info)) {
                        // We can use this line
                        line = (SourceDataLine) mixer.getLine(info);
                    }
                    line.open(fmt, size);
                } catch (Throwable e) {
                    // On any failure the mixer is closed and dropped, and no line is returned.
                    mixer.close();
                    mixer = null;
                    line = null;
                    // Could not activate audio device.
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    private static SourceDataLine getLine(AudioFormat audioFormat) {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
        // A line is opened only when none is held; an existing line is returned whatever format
        // was asked for.
        if (line == null) {
            line = openDataLine(audioFormat, 200000);
        }
        if (line != null) {
            return line;
        }

        Log.logger.log(Level.INFO, "static SourceDataLine getLine(AudioFormat audioFormat)");
        JOptionPane.showMessageDialog(null, "Nefunkcni zvuk");
        return null;
    }

    public static SourceDataLine getSharedLine() {
        // Uses the same format as startAudioThread, so either path yields the one shared line.
        if (line == null) {
            // AudioFormat = PCM 44 kHz 16-bit Stereo signed Little-endian
            AudioFormat fmt = new AudioFormat(44100.0f, 16, 2, true, false);

            line = getLine(fmt);
        }
        return line;
    }
}
