/*
 * Holds biofeedback session data as the three time rows inherited from DataXY (frequency; light
 * with step levels; sound level with sound numbers) plus a flat array of SampleData points that
 * combine all three at each time. Points come either from merging an existing DataXY by time or
 * from semicolon-separated lines read by loadFrom or processLines. In those lines a sample fills
 * both the points and the rows, a single number sets the write position, and a two-field line
 * feeds the stress meter. exportTo writes the points back in the sample line format, while the
 * editing overrides work on the rows and then call refresh.
 */
package sirius.biofeedback;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import netbeans.sirius.dialog.Play;

import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

import sirius.DataXY;
import sirius.graph.AvsSerie;
import sirius.graph.ShowAVSSerie;
import sirius.tools.Log;

import sound.PlaySound;
import sound.stream.WaveStream;

public class BfDataXY extends DataXY {
	/**
	 * Capacity is fixed at 20000 samples; pointIndex addresses this array.
	 */
	private SampleData points [] = new SampleData[20000]; 
	private XYSeriesCollection seriesSet [] = new XYSeriesCollection[3];
	
	private boolean enabled;
	/**
	 * After the copy constructor and loadFrom it is the index of the last point; after
	 * processLines it is one past the last parsed sample.
	 */
	private int pointIndex; // index aktualniho bodu
	/**
	 * Must be set before describe runs or a two-field line is parsed, since both read it directly.
	 */
	public DefaultValueDataset stressDataset;
    /**
     * Must be assigned before setMeterIntervals runs, which a two-field line can trigger.
     */
    MeterPlot meterPlot;
	
	public BfDataXY() {
	}
	
	/** Create new data from existing data */
	public BfDataXY(DataXY dat) {
		// The arrays are shared with dat, not copied, so edits through either object show in both;
		// seriesSet likewise refers to dat's collections.
		values = dat.values;
		times = dat.times;
		levels = dat.levels;
		counts = dat.counts;
		header = dat.header;
		seriesSet = dat.seriesCollections;
		pointIndex = 0;
		
		int i1 = 0, i2 = 0, i3 = 0;
		// Running values carried from point to point: each point records the latest value seen on
		// every row, starting from the first frequency and light entries and a sound level of 100.
		double x, light=values[1][0], freq = values[0][0];
		double value = 100;
		int rhythm = 0, level = 0;
		// slouceni tri rad podle casu
		while (i1 < counts[0] || i2 < counts[1] || i3 < counts[2]) {
			// a row that is used up reads as later than any time
			double t1 = i1 < counts[0] ? times[0][i1] : Double.MAX_VALUE;
			// Takes the earliest remaining sample, preferring row 0, then 1, then 2 on equal
			// times. Example: row 0 at times 0 and 10, row 1 at 0 and row 2 at 5 give points at 0
			// (frequency, then light), 5 and 10.
			double t2 = i2 < counts[1] ? times[1][i2] : Double.MAX_VALUE;
			double t3 = i3 < counts[2] ? times[2][i3] : Double.MAX_VALUE;
			if (t1 <= t2 && t1 <= t3 && i1 < counts[0]) {
				x = times[0][i1];
				freq = values[0][i1];
				i1++;
			} else if (t1 >= t2 && t3 >= t2 && i2 < counts[1]) {
				x = times[1][i2];
				level = levels[1][i2];
				light = values[1][i2];
				i2++;
			} else if (t1 >= t3 && t2 >= t3 && i3 < counts[2]) {
				x = times[2][i3];
				value = values[2][i3];
				rhythm = levels[2][i3];
				i3++;
			} else {
				return;
			}
			// A new point opens only when time moves forward; samples at the same time update the
			// current point.
			if (points[0] != null && points[pointIndex].time < x) {
				pointIndex++;
			}
			if (points[pointIndex] == null) {
				points[pointIndex] = new SampleData();
			}
			points[pointIndex].time = x;
			points[pointIndex].frequency = freq;
			points[pointIndex].soundLevel = value;
			points[pointIndex].sound = rhythm;
			points[pointIndex].light = light;
			points[pointIndex].step = level;
			
			// Stops once every row is consumed, leaving pointIndex on the last point.
			if (i1 >= counts[0] && i2 >= counts[1] && i3 >= counts[2]) {
				break;
			}
		}
	}

	/** Get sample description */
	public String describe(final String time, final String soundName, final int gsr, final short mode) {
		// The time string is a millisecond count shown as minutes and seconds through a Calendar
		// in the default time zone, e.g. 125000 gives 02:05.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis((long)Double.parseDouble(time));
		// Stress shows as - until the dataset holds a value.
		String stressString = stressDataset.getValue() == null ? null : String.format("%3.1f", stressDataset.getValue());
		if (stressString == null) {
			stressString = " - ";
		}
		// The GSR line appears only when AppState.linux is set; the frequency shown is the public
		// field, not a value from the points.
		return 
			"Program "+programName+"\n"+
			"Mira stresu: "+stressString+"\n"+
			"Cas: "+String.format(
				"%02d:%02d", 
				now.get(java.util.Calendar.MINUTE), 
				now.get(java.util.Calendar.SECOND)
				)+"\n"+
			"Frequence: "+String.format("%3.1f", frequency)+" Hz\n"+
			"Zvuk: "+soundName+"\n"+ 
			(sirius.AppState.linux?"GSR idx: "+mode+":"+gsr+"\n":"");
	}
	
	public double frequency = 0;
	
	/**
	 * Loads an .avs file through load and writes it out in the export format.
	 */
	public static void main(String args[]) {
		BfDataXY dataXY = new BfDataXY();
		dataXY.load(new File("/home/user/Hudba/relaxace.avs"));
		dataXY.exportTo("/home/user/Hudba/relaxace.txt");
	}
	
	/** Export to file */
	public String exportTo(String sFilePath) {
	    // Writes the point count, then one line per point as
	    // time;frequency;sound;soundLevel;light;step, the layout parseLine reads back. It relies
	    // on pointIndex being the last index, so after loadFrom of a stream with no sample lines
	    // it writes 0 and no rows. Errors are printed and the path is returned either way.
	    try {
	       BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(sFilePath));
	       try {
	    	   bufferedWriter.write(""+(pointIndex+1));
	    	   bufferedWriter.newLine();
	    	   for (int i = 0; i <= pointIndex; i++) {
	    		   bufferedWriter.write(
	    				   points[i].time+";"+
	    				   points[i].frequency+";"+
	    				   points[i].sound+";"+
	    				   points[i].soundLevel+";"+
	    				   points[i].light+";"+
	    				   points[i].step
	    				   );
	    		   bufferedWriter.newLine();
	    	   }
	       } catch (IOException ex) {
	    	   ex.printStackTrace();
	       } finally {
	    	   // Closing in finally releases the file even when a write fails.
	    	   bufferedWriter.close();
	       }
	    } catch (FileNotFoundException ex) {
	    	ex.printStackTrace();
	    } catch (IOException ex) {
	    	ex.printStackTrace();
	    }
	    return sFilePath;
	}
	
	/**
	 * Start inverted so the first stress value sets both bounds without drawing any interval.
	 */
	private double rangeMin = 100, rangeMax = -100;
	
	/** Parse one line of data */
	private boolean parseLine(String line) {
		
		// Returns true only for a sample line. A malformed number there throws
		// NumberFormatException, which neither loadFrom nor processLines catches.
		if (line == null) {
			return false;
		}
		boolean needMake = false;
		String [] saLine = line.split(";");
		// Sample line time;frequency;sound[;soundLevel;light;step], missing fields defaulting to
		// 100, 100 and 0, and a sound of 0 becoming DEFAULT_SOUND. The sample is also written at
		// the same index into all three rows with one shared time, and every count becomes
		// pointIndex.
		if (saLine.length > 2) {
			needMake = true;
			points[pointIndex] = new SampleData();
			points[pointIndex].time = Double.valueOf(saLine[0]);
			points[pointIndex].frequency = Double.valueOf(saLine[1]);
			points[pointIndex].sound = (int)(Double.valueOf(saLine[2]) == 0?DEFAULT_SOUND:Double.valueOf(saLine[2]));
			points[pointIndex].soundLevel = saLine.length>3?Double.valueOf(saLine[3]):100;
			points[pointIndex].light = saLine.length>4?Double.valueOf(saLine[4]):100;
			points[pointIndex].step = saLine.length>5?Integer.valueOf(saLine[5]):0;
			
			values[0][pointIndex] = points[pointIndex].frequency;
			values[1][pointIndex] = points[pointIndex].light;
			values[2][pointIndex] = points[pointIndex].soundLevel;
			times[0][pointIndex] = points[pointIndex].time;
			times[1][pointIndex] = points[pointIndex].time;
			times[2][pointIndex] = points[pointIndex].time;
			levels[2][pointIndex] = points[pointIndex].sound;
			levels[1][pointIndex] = points[pointIndex].step;
			pointIndex++;
			counts[0] = counts[1] = counts[2] = pointIndex;
		} else if (saLine.length == 1) {
			if (saLine[0].length() > 0) {
				try {
					pointIndex = Integer.valueOf(saLine[0]);
					Log.logger.log(Level.INFO, "SET BL:"+pointIndex);
				} catch (Exception e) {
					Log.logger.log(Level.INFO, "error parse BL, parts[0]:"+saLine[0]);
				}
			}
		} else if (saLine.length == 2) {
			// The stress value is the second field times -100, e.g. 0.25 gives -25. Intervals are
			// redrawn only when a bound widens and max exceeds min: after -25 nothing is drawn,
			// and a following -50 draws -50 to -25.
			double value = -100 * Double.valueOf(saLine[1]);
			if (rangeMin > value) {
				rangeMin = value;
				if (rangeMax > rangeMin) {
					setMeterIntervals(rangeMin, rangeMax);
				}
			}
			if (rangeMax < value) {
				rangeMax = value;
				if (rangeMax > rangeMin) {
					setMeterIntervals(rangeMin, rangeMax);
				}
			}
			stressDataset.setValue(value);
		}
		return needMake;
	}
	
	public void loadFrom(BufferedReader reader) {
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
			pointIndex--; // index of the last point, as exportTo reads it
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/** Process lines */
	public void processLines(String [] lines) {
		if (lines == null) { // no answer from the server
			return;
		}
		// Restored when the lines hold no sample, so a reply without samples leaves the position
		// as it was.
		int originalPointIndex = pointIndex;
		// Samples overwrite from index 0 unless a single-number line sets another start; unlike
		// loadFrom, no decrement follows.
		pointIndex = 0;
		
		boolean needMake = false;
		StringBuffer buffer = new StringBuffer();
		buffer.append("iBL = "+pointIndex+"\n");
		buffer.append("lines:");
		// A null entry ends the reply, so a partly filled array is read only up to it.
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] == null) {
				break;
			}
			buffer.append((i)+":"+lines[i]+",");
		}
		buffer.append("\nfr pred:");
		for (int i = 0; i < counts[0]; i++) {
			buffer.append((int)times[0][i]+":"+values[0][i]+",");
		}
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] == null) {
				break;
			}
			if (parseLine(lines[i])) {
				needMake = true;
			}
		}
		buffer.append("\nfr po:");
		for (int i = 0; i < counts[0]; i++) {
			buffer.append((int)times[0][i]+":"+values[0][i]+",");
		}
		Log.logger.log(Level.INFO, buffer.toString());
		
		if (needMake) {
			// A parse that ended at index 0 also falls back to the earlier position.
			if (pointIndex == 0) {
				pointIndex = originalPointIndex;
			}
		} else {
			pointIndex = originalPointIndex;
		}
	}
	
	/** Trim to appropriate value */
	@Override
	public void trimTo(double time) {
		// Cutoffs of 5 or less are ignored. Each row keeps its samples at or before time at their
		// own indexes, so rows are expected in time order, and each row needs at least one such
		// sample.
		if (time <= 5) {
			return;
		}
		double [][] newValues = new double [3][20000]; // hodnoty
		double [][] newTimes = new double [3][20001]; // time 
		int [][] newLevels = new int [3][20000]; // urovne
		int [] newCounts = new int [3]; // count	
		
		for (int i = 0; i < values.length; i++) {
			newCounts[i] = 0;
			for (int u = 0; u < counts[i]; u++) {
				if (times[i][u] <= time) {
					newCounts[i]++;
					newTimes[i][u] = times[i][u];
					newValues[i][u] = values[i][u];
				}
			}
			// Closes each row at the cutoff: a gap above 5 adds a point there repeating the last
			// value, otherwise the last kept time moves to the cutoff. Example: times 0, 10, 20
			// cut at 17 give 0, 10, 17; cut at 12 they give 0, 12.
			if (time - newTimes[i][newCounts[i]-1] > 5 && newCounts[i] < newValues[i].length) {
				newTimes[i][newCounts[i]] = time;
				newValues[i][newCounts[i]] = newValues[i][newCounts[i]-1];
				newCounts[i]++;
			} else {
				newTimes[i][newCounts[i]-1] = time;
			}
			// Levels are copied only for rows 1 and 2, up to the old count minus one; row 0 levels
			// become zeros.
			if (i > 0) {
				for (int u = 0; u < counts[i]-1; u++) {
					newLevels[i][u] = levels[i][u];
				}
			}
		}
		values = newValues;
		times = newTimes;
		levels = newLevels;
		counts = newCounts;
		refresh();
	}
	
	/** load */
	@Override
	public void loadFromSeries(AvsSerie serie) {
		// Fills row 0 only, with times multiplied by 5 and values converted by
		// ShowAVSSerie.toFrequency; serie.count must be at least 1.
		final int F = 1;
		for (int i = 0; i < F; i++) { 
			counts[i] = serie.count;
			for (int u = 0; u < counts[i]; u++) { 
				times[i][u] = serie.times[u]*5;
				values[i][u] = ShowAVSSerie.toFrequency(serie.values[u]);
			}
			// Row 1 is reset to two points from 0 to the last scaled time, so one step spans the
			// whole series; row 2 is left untouched.
			times[1][0] = 0;
			times[1][1] = serie.times[counts[0]-1]*5;
			counts[1] = 2;
		}
		refresh();
	}
	
	/** Make level @ pos */
	@Override
	public void setStepAt(double aPos, int aValue) {
		// Only row 1, the step row, is edited. The first sample at index 1 or later with a time
		// after aPos ends the segment whose start level is set, e.g. times 0, 10, 20 and aPos 12
		// set levels[1][1]; at or past the last time nothing changes.
		final int I = 1;
		boolean manuallySet = false;
		// pro vsechny zdroje dat, ktere odpovidaji kroku BF
		for (int i = I; i < I+1; i++) {
			for (int u = 0; u < counts[i]; u++) { // projdi vsechna data v rade a najdi nejblizsi vysi
				if (times[i][u] > aPos && u > 0) { // hledane cislo je mensi nez cislo, ktere jsem nasel
					levels[i][u-1] = aValue;
					manuallySet = true;
					refresh();
					break;
				}
			}
			if (manuallySet) {
				break;
			}
		}
	}
	
	/**
	 * Same search as setStepAt on the given row; with no later time the last sample's level is
	 * returned, e.g. times 0, 10, 20 give levels[1] for 12 and levels[2] for 25. It returns -1
	 * only for an empty row.
	 */
	@Override
	public int getValueAt(int index, double aPos) {
		// pro aktualni krok BF
		int u;
		for (u = 0; u < counts[index]; u++) { // projdi vsechna data v rade a najdi nejblizsi vysi
			if (times[index][u] > aPos && u > 0) { // hledane cislo je mensi nez cislo, ktere jsem nasel
				break;
			}
		}
		if (u > 0) {
			return levels[index][u-1];
		}
		return -1;
	}
	
	/**
	 * Entries are filled only by the copy constructor; after the default constructor they are
	 * null.
	 */
	@Override
	public XYDataset getDataset(int index) {
            return seriesSet[index];
	}

	@Override
	public WaveStream createStream(PlaySound sound, Play play, boolean loop) {
		ArrayList data = new ArrayList(10);
		
		// zaokrouhleni frekvenci na desetiny
		for (int i = 0; i < counts[0]; i++) {
			values[0][i] = 0.1*Math.floor(values[0][i]*10.0);
		}
		
		// create audio stream
		WaveStream audioStream = new WaveStream(data, play.jProgressBar, play.jLabelTime);
		return audioStream;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean aEnabled) {
		this.enabled = aEnabled;
	}

	/**
	 * Needs at least one sample in row 0; the fractional part of the last time is dropped.
	 */
	@Override
	public int getMaxTime() { return (int)times[0][counts[0]-1]; }

    /**
     * Bounds are floored only when intervals already exist, so the first call keeps them as given;
     * a later call with -50.4 and -25.2 draws -51 to -26. The relax and stress intervals are
     * single points at -50 and 50, and the current range is added between them.
     */
    public void setMeterIntervals(double min, double max) {
        if (meterPlot.getIntervals().size() > 0) {
            meterPlot.clearIntervals();
            min = Math.floor(min);
            max = Math.floor(max);
        }
        
        Range bluescale = new Range(-50, -50);
        Range yellowscale = new Range(min, max);
        Range greenscale = new Range(50, 50);
        MeterInterval bluescaleInterval = new MeterInterval("relax", bluescale, Color.cyan,
            new BasicStroke(0f), new GradientPaint(0, 0, Color.blue, 0, 400, Color.green));
        MeterInterval yellowscaleInterval = new MeterInterval("actual range", yellowscale, Color.magenta,
            new BasicStroke(2f), null);
        MeterInterval greenscaleInterval = new MeterInterval("stress", greenscale, Color.cyan,
            new BasicStroke(0f), new GradientPaint(0, 0, Color.yellow, 0, 400, Color.red));
        meterPlot.addInterval(bluescaleInterval);
        meterPlot.addInterval(yellowscaleInterval);
        meterPlot.addInterval(greenscaleInterval);
    }

    private String programName;

    /**
     * The name is shown in the first line of describe.
     */
    public void setProgramName(String programName) {
        this.programName = programName;
    }

}
