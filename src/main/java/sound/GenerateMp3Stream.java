/*
 * Exports a WaveStream to an MP3 file through the Tritonus service providers of Java Sound.
 * startEncoding fills the shared static fields (output path, parent dialog, input stream and
 * sample estimate), sets the encoder bitrate property and starts an Mp3Exporter. convertToEncoding
 * turns an AudioInputStream into the MPEG encoding, going through 16-bit PCM when that is needed.
 * createOutputFile makes the target file. All state is static, so a second startEncoding call
 * overwrites the fields set by the first.
 */
package sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;

import org.tritonus.share.sampled.AudioFileTypes;
import org.tritonus.share.sampled.Encodings;

import sirius.tools.Log;

import sound.stream.WaveStream;

public class GenerateMp3Stream {

    private static boolean started = false;
    /**
     * An approximation of the total number of samples to be written.
     */
    public static long totalSamples;
    public static int status = 0;
    /**
     * Input stream being encoded.
     */
    public static InputStream inputStream;
    /**
     * Parent dialog of the encoding.
     */
    public static JDialog dialog;
    /**
     * Output file type.
     */
    public static AudioFileFormat.Type outputType;
    /**
     * Output file name including directory.
     */
    public static String outputPath;
    public static AudioInputStream audioStream;
    /**
     * Both are looked up by name in the Tritonus registries: "MPEG1L3" is the target encoding and
     * "mp3" is the file extension of the type.
     */
    public static final AudioFormat.Encoding mpegEncoding = Encodings.getEncoding("MPEG1L3");
    public static final AudioFileFormat.Type mp3Type = AudioFileTypes.getType("MP3", "mp3");

    public static void main(String[] args) {
    }

    /**
     * Returns the File for fileName, creating it if it is absent; an existing regular file is
     * returned as it is. Returns null and logs if the path is still not a regular file afterwards,
     * for example a directory of that name, or if creation throws IOException.
     */
    public static File createOutputFile(String fileName) {
        File outputFile = null;
        try {
            outputFile = new File(fileName);
            // A file left from an earlier export is kept and overwritten.
            outputFile.createNewFile();
            if (outputFile.isFile()) {
                return outputFile;
            } else {
                Log.logger.log(Level.INFO, "File not created: " + outputFile.getName());
                outputFile = null;
                return outputFile;
            }
        } catch (IOException ex) {
            Log.logger.log(Level.INFO, ex.toString());
            outputFile = null;
        }
        return outputFile;

    }

    public static int startEncoding(WaveStream waveStream, String fileName,
            JDialog parentDialog) {
        //... Set LAME bitrate.
        System.setProperty("tritonus.lame.bitrate", "128");

        // Any ".mp3" after the first character keeps the name: "song.mp3" stays as it is and
        // "song" becomes "song.mp3". A bare ".mp3" is found at index 0, so it becomes ".mp3.mp3".
        int indexType = fileName.indexOf(".mp3");
        //... Set output file name.
        if (indexType > 0) {
            outputPath = fileName;
        } else {
            outputPath = fileName + ".mp3";
        }

        //... Initialize some static attributes.
        GenerateMp3Stream.dialog = parentDialog;
        inputStream = waveStream;

        // Half of the stream length; for example, a length of 88200 gives 44100.
        totalSamples = waveStream.getLength() / 2L;

        //... Start the conversion thread.
        Log.logger.log(Level.INFO, "Writing " + outputPath + "...");

        // startEncoding returns the static status as it stands right after start() returns.
        Mp3Exporter converter = new Mp3Exporter();
        converter.start();
        return status;
    }

    /**
     * Converts the stream to the given encoding, through an intermediate PCM
     * format when direct conversion is not supported.
     */
    public static AudioInputStream convertToEncoding(AudioInputStream ais, AudioFormat.Encoding encoding) {
        // Stays the original stream when no intermediate PCM step applies, so the final conversion
        // below is then tried directly.
        AudioInputStream tmpAIS = ais;

        try {
            AudioFormat format = ais.getFormat();
            Log.logger.log(Level.INFO, "Input format: " + format);
            AudioFormat tmpAudioFormat = null;
            if (!AudioSystem.isConversionSupported(encoding, format)) {
                Log.logger.log(Level.INFO, "Direct conversion not possible.");
                Log.logger.log(Level.INFO, "Trying with intermediate PCM format.");
                // Step 1. Convert to PCM.
                float sourceRate = format.getSampleRate();
                // Do not convert sample rate here.
                float targetRate = sourceRate;
                // Signed 16-bit little-endian PCM with the source channel count. The frame size is
                // two bytes per channel (4 for stereo), and the frame rate equals the sample rate.
                tmpAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                        sourceRate, 16, format.getChannels(), format.getChannels() * 2, targetRate,
                        false);
                // If even PCM is unsupported, tmpAIS is left unchanged and the conversion below is
                // tried on the original stream.
                if (AudioSystem.isConversionSupported(tmpAudioFormat, format)) {
                    tmpAIS = AudioSystem.getAudioInputStream(tmpAudioFormat, ais);
                }
            }
            // AudioSystem.getAudioInputStream throws IllegalArgumentException when the conversion
            // is unsupported. That case and the null case both end in the outer catch.
            ais = AudioSystem.getAudioInputStream(encoding, tmpAIS);
            if (ais == null) {
                throw new Exception("conversion not supported");
            }
            Log.logger.log(Level.INFO, "Effective parameters of output file:");
            // Property setting and logging have their own catch, so a failure here still returns
            // the converted stream.
            try {
                System.setProperty("tritonus.lame.quality", "middle");
                System.setProperty("tritonus.lame.bitrate", "128");
                System.setProperty("tritonus.lame.effective.bitrate", "128");
                String version = System.getProperty("tritonus.lame.encoder.version", "");
                if (version != "") {
                    Log.logger.log(Level.INFO, "  Version      = " + version);
                }
                Log.logger.log(Level.INFO, "  Quality      = " + System.getProperty("tritonus.lame.effective.quality", "<none>"));
                Log.logger.log(Level.INFO, "  Bitrate      = " + System.getProperty("tritonus.lame.effective.bitrate", "<none>"));
                Log.logger.log(Level.INFO, "  Channel Mode = " + System.getProperty("tritonus.lame.effective.chmode", "<none>"));
                Log.logger.log(Level.INFO, "  VBR mode     = " + System.getProperty("tritonus.lame.effective.vbr", "<none>"));
                Log.logger.log(Level.INFO, "  Sample rate  = " + System.getProperty("tritonus.lame.effective.samplerate", "<none>"));
                Log.logger.log(Level.INFO, "  Encoding     = " + System.getProperty("tritonus.lame.effective.encoding", "<none>"));

            } catch (Throwable t) {
            }
            Log.logger.log(Level.INFO, "Output format: " + ais.getFormat());
            return ais;
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked or not, without a throws clause
            // on this method.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at the call site, so callers
        // can write throw sneakyThrow(t) with no throws clause. The method never returns normally.
        throw (T) thrown;
    }
}
