package sirius.biofeedback;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

/**
 * The stress meter of a biofeedback session and the session data it shows. The client part loads
 * the server's session program into the data.
 */
public final class BfOnlinePanelMeter {

	public BfDataXY data = new BfDataXY();

	/** The stress meter (-50 relaxed .. 50 stressed) on data.stressDataset. */
	public final JFreeChart createChart() {
		data.stressDataset = new DefaultValueDataset(0);
		MeterPlot plot = new MeterPlot(data.stressDataset);
		plot.setRange(new Range(-50, 50));
		plot.setDialShape(DialShape.CHORD);
		plot.setUnits("");
		plot.setNeedlePaint(Color.darkGray);
		data.meterPlot = plot;
		data.setMeterIntervals(-50, 50);
		return new JFreeChart("Stress", JFreeChart.DEFAULT_TITLE_FONT, plot, false);
	}

	/** Loads the session program the server sent (session.jsp) into data. */
	public final void setBfUrlSession(String[] lines) {
		data.processLines(lines);
	}
}
