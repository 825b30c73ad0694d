package sound;

import java.util.logging.Level;

import sirius.tools.Log;

public final class IntensityTab {
	private int nWriteIndex = 0;
	public double[] times = new double[1000];
	public double[] values = new double[1000];
	int pending = 0;
	public int sentCount = 0;
	private double lastLevel = 1;

	public IntensityTab() {
		Log.logger.log(Level.INFO, "IntensityTab::IntensityTab");
	}

	/**
	 * Stores only changes of level; lastLevel starts at 1, so a first level of 1 is not kept. When
	 * full, the oldest of the 1000 entries is overwritten, while pending keeps counting.
	 */
	public final void record(double t, double level) {
		if (lastLevel != level){
			lastLevel = level;

			times[nWriteIndex] = t;
			values[nWriteIndex++] = level;
			if (nWriteIndex >= times.length) {
				nWriteIndex = 0;
			}
			pending++;
		}
	}

}
