package sound.stream;

import java.io.IOException;
import java.io.InputStream;

import sound.PlaySound;
import sound.QSound;

/**
 * One sound event of GenerateSound3, sample by sample: the event's QSound on the carrier
 * baseLevel (mode 1) or the music stream (mode 2), its level interpolated between the event
 * levels (in percent) and the modulation rate along row 0. Source 0 is amplitude-modulated,
 * source 1 is binaural (the right carrier is higher by the modulation rate). The last 4 s before
 * length fade out.
 */
public class GenerateOneSound
{
	private static final double STEP = 2.0 * Math.PI / 44100.0;

	public long startPosition, length;
	public double prevTime, nextTime, prevLevel, nextLevel;
	public double prevEventTime, nextEventTime, prevEventLevel, nextEventLevel;
	public double baseLevel;
	public QSound sound;

	private PlaySound parent = null;
	private InputStream musicStream = null;
	private double volume = 0.9;
	private long frames = 0;
	// phases in radians of the two carriers and of the modulation
	private double leftPhase, rightPhase, modulationPhase;
	private double frequency = 0.0;
	private double level, gain = 1.0, fade = 1.0;

	public final double nextSample(boolean firstChannel)
	{
		if (sound == null)
			return 0.0;
		long position = startPosition + frames;
		double time = position / 44100.0;
		if (firstChannel) {
			// The modulation rate is re-read after each full period, rounded to 0.1 Hz.
			if (modulationPhase >= 2.0 * Math.PI || frequency == 0.0) {
				modulationPhase %= 2.0 * Math.PI;
				frequency = 0.1 * Math.round(interpolate(prevTime, prevLevel, nextTime, nextLevel, time) * 10.0);
			}
			level = interpolate(prevEventTime, prevEventLevel, nextEventTime, nextEventLevel, time) / 100.0;
			gain = sound.getSource() == 0 ? sound.modulationGain(modulationPhase) : 1.0;
			fade = Math.min(1.0, (length - position) / 176400.0);
		}

		double carrier = 0.0;
		if (sound.getMode() == 1) {
			carrier = Math.sin(firstChannel ? leftPhase : rightPhase);
		} else if (sound.getMode() == 2 && musicStream != null) {
			try {
				int lo = musicStream.read(), hi = musicStream.read();
				if (hi >= 0)
					carrier = (short)((hi << 8) | lo) / 32768.0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!firstChannel) {
			leftPhase = (leftPhase + STEP * baseLevel) % (2.0 * Math.PI);
			rightPhase = (rightPhase + STEP * (baseLevel + (sound.getSource() == 1 ? frequency : 0.0))) % (2.0 * Math.PI);
			double before = modulationPhase;
			modulationPhase += STEP * frequency;
			// the glasses flash once per modulation period, half a period in, as GenerateSoundRealTime
			if (parent != null && parent.lightEnabled && before < Math.PI && modulationPhase >= Math.PI)
				parent.setStimLevels(time, frequency, 1.0);
			frames++;
		}

		double sample = sound.getSource() > 1 ? 0.0 : level * volume * gain * fade * carrier;
		return Math.max(-1.0, Math.min(32767 / 32768.0, sample));
	}

	private static double interpolate(double t0, double v0, double t1, double v1, double t)
	{
		return t1 > t0 ? v0 + (v1 - v0) * (t - t0) / (t1 - t0) : v0;
	}

	public final double getFrequency()
	{
		return frequency;
	}

	public final void setParent(PlaySound parent)
	{
		this.parent = parent;
	}

	public final void setVolume(double volume)
	{
		this.volume = volume;
	}

	public final void setMusicStream(InputStream musicStream)
	{
		this.musicStream = musicStream;
	}

	public final double getLeftState()
	{
		return leftPhase;
	}

	public final void setLeftState(double phase)
	{
		leftPhase = phase;
	}

	public final double getRightState()
	{
		return rightPhase;
	}

	public final void setRightState(double phase)
	{
		rightPhase = phase;
	}

	public final double getModulationState()
	{
		return modulationPhase;
	}

	public final void setModulationState(double phase)
	{
		modulationPhase = phase;
	}
}
