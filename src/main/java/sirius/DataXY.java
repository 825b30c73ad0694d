package sirius;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import netbeans.sirius.dialog.Play;

import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import sirius.graph.AvsSerie;
import sirius.graph.ShowAVSSerie;
import sirius.tools.Log;

import sound.PlaySound;
import sound.stream.GenerateMix;
import sound.stream.GenerateMusic;
import sound.stream.GenerateSound3;
import sound.stream.WaveStream;

/**
 * Data of one stimulation session, three rows over time (s):
 * 0 - modulation frequency (Hz), 1 - light (%), levels[1] the step,
 * 2 - sound events: level (%) in values, packed QSound in levels.
 * Line of an .avs file: time;frequency;sound;soundLevel;light;step
 */
public class DataXY {
	public static final int DEFAULT_SOUND = 133171;
	private static final String[] ROW_NAMES = {"Frequency", "Light", "Sound"};

	public double[][] values = new double[3][20000]; // hodnoty
	public double[][] times = new double[3][20001]; // cas
	public int[][] levels = new int[3][20000]; // urovne
	public int[] counts = new int[3]; // pocty bodu
	public String header = "";
	public XYSeriesCollection[] seriesCollections = new XYSeriesCollection[3];
	/** background music of the session (not stored in the file) */
	public File music = null;
	private boolean enabled = true;

	public DataXY() {
		for (int i = 0; i < seriesCollections.length; i++) {
			seriesCollections[i] = new XYSeriesCollection(new XYSeries(AppState.getResources().translate(ROW_NAMES[i]), false, true));
		}
	}

	/** Flat session: length in s, frequency in Hz, light 100 %, the default sound from time 0 */
	public void init(int length, int frequency) {
		for (int i = 0; i < 3; i++) {
			counts[i] = 2;
			times[i][0] = 0;
			times[i][1] = length;
			values[i][0] = values[i][1] = i == 0 ? frequency : 100;
			levels[i][0] = levels[i][1] = i == 2 ? DEFAULT_SOUND : 0;
		}
		header = "2";
		refresh();
	}

	public void load(File file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				header = reader.readLine();
				loadFrom(reader);
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
			Log.logger.log(Level.INFO, "load " + file + ": " + ex);
		}
		refresh();
	}

	public void loadFrom(BufferedReader reader) {
		counts[0] = counts[1] = counts[2] = 0;
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				String[] s = line.split(";");
				if (s.length < 3) {
					continue;
				}
				int n = counts[0];
				times[0][n] = times[1][n] = times[2][n] = Double.parseDouble(s[0]);
				values[0][n] = Double.parseDouble(s[1]);
				int sound = (int) Double.parseDouble(s[2]);
				levels[2][n] = sound == 0 ? DEFAULT_SOUND : sound;
				values[2][n] = s.length > 3 ? Double.parseDouble(s[3]) : 100;
				values[1][n] = s.length > 4 ? Double.parseDouble(s[4]) : 100;
				levels[1][n] = s.length > 5 ? Integer.parseInt(s[5].trim()) : 0;
				counts[0] = counts[1] = counts[2] = n + 1;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/** Writes the session as an .avs file (rows share their times) */
	public void save(File file) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		header = "" + counts[0];
		out.println(header);
		for (int i = 0; i < counts[0]; i++) {
			out.println(times[0][i] + ";" + values[0][i] + ";" + levels[2][i] + ";" + values[2][i] + ";" + values[1][i] + ";" + levels[1][i]);
		}
		out.close();
		if (out.checkError()) {
			throw new IOException("write failed: " + file);
		}
	}

	/** Rebuilds the chart series from the arrays */
	public void refresh() {
		for (int i = 0; i < 3; i++) {
			XYSeries series = seriesCollections[i].getSeries(0);
			series.setNotify(false);
			series.clear();
			for (int u = 0; u < counts[i]; u++) {
				series.add(times[i][u], values[i][u], false);
			}
			series.setNotify(true);
		}
	}

	public XYDataset getDataset(int index) {
		return seriesCollections[index];
	}

	/** Value of row index at time t, interpolated between its points */
	public double interpolate(int index, double t) {
		int u = 0;
		while (u < counts[index] - 1 && times[index][u + 1] <= t) {
			u++;
		}
		if (u >= counts[index] - 1 || times[index][u + 1] == times[index][u]) {
			return values[index][u];
		}
		return values[index][u] + (values[index][u + 1] - values[index][u]) * (t - times[index][u]) / (times[index][u + 1] - times[index][u]);
	}

	/** Cuts or stretches every row to end at time (s) */
	public void trimTo(double time) {
		for (int i = 0; i < 3; i++) {
			int n = 0;
			while (n < counts[i] && times[i][n] < time) {
				n++;
			}
			double end = interpolate(i, time);
			int level = levels[i][n < counts[i] && times[i][n] == time ? n : Math.max(n - 1, 0)];
			times[i][n] = time;
			values[i][n] = end;
			levels[i][n] = level;
			counts[i] = n + 1;
		}
		refresh();
	}

	/** Row 0 from a PCMM series (times in 5 s steps), light and sound flat */
	public void loadFromSeries(AvsSerie serie) {
		for (int u = 0; u < serie.count; u++) {
			for (int i = 0; i < 3; i++) {
				times[i][u] = serie.times[u] * 5;
				values[i][u] = i == 0 ? ShowAVSSerie.toFrequency(serie.values[u]) : 100;
				levels[i][u] = i == 2 ? DEFAULT_SOUND : 0;
			}
		}
		counts[0] = counts[1] = counts[2] = serie.count;
		refresh();
	}

	/** Sets the step (levels[1]) of the light point at or before aPos */
	public void setStepAt(double aPos, int aValue) {
		for (int u = counts[1] - 1; u >= 0; u--) {
			if (times[1][u] <= aPos) {
				levels[1][u] = aValue;
				refresh();
				return;
			}
		}
	}

	public int getValueAt(int index, double aPos) {
		return (int) Math.round(interpolate(index, aPos));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean aEnabled) {
		enabled = aEnabled;
	}

	public int getMaxTime() {
		return (int) times[0][counts[0] - 1];
	}

	/** Length of the session in s */
	public int getTotalTime() {
		return getMaxTime();
	}

	/** Sound of the session (with its background music when asked); play may be null (export) */
	public WaveStream createStream(PlaySound sound, Play play, boolean withMusic) {
		InputStream main = new GenerateSound3(this, sound, 0.9);
		if (withMusic && music != null) {
			List files = new ArrayList(1);
			files.add(music);
			main = new GenerateMix(main, new GenerateMusic(files, true));
		}
		List streams = new ArrayList(1);
		streams.add(main);
		Log.logger.log(Level.INFO, "createStream, music=" + (withMusic ? music : null));
		return play == null ? new WaveStream(streams, null, null) : new WaveStream(streams, play.jProgressBar, play.jLabelTime);
	}
}
