/*
 * Holds the session DataXY and a JFreeChart that shows it as three stacked subplots sharing one
 * time axis. createChart must run first, because the other methods read plot or data. A mouse
 * press picks a point within 6 units, a drag sets its value clamped to the row's limit, and a
 * release ends the drag. The class also loads and saves .avs files, exports text and MP3, and
 * plays the session, keeping AppState's file name and saved flag in step.
 */
package sirius.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import sirius.AppState;
import sirius.DataXY;
import sirius.JChartAVSEdit;
import sirius.WindowHelper;
import sirius.biofeedback.BfDataXY;
import sirius.dialog.ProgressDialog;
import sirius.tools.Log;

import sound.GenerateMp3Stream;
import sound.PlayControl;

/** The session chart: three rows over time, their points dragged with the mouse */
public class JXYPlotPanel implements MouseListener, MouseMotionListener {
	/**
	 * Axis label keys, one per row: index i is row i of data and subplot i of plot.
	 */
	private static final String[] AXES = {"FrequencyHz", "LightPercent", "SoundPercent"};

	public ChartPanel chartPanel;
	public JChartAVSEdit editor;
	public JFreeChart chart;
	public PlayControl player;
	DataXY data;
	CombinedDomainXYPlot plot;
	/**
	 * Upper value of each row, which sizes its axis and clamps dragged values; fitAxes sets it.
	 */
	private double[] limits = new double[3];
	/**
	 * -1 while no point is being dragged.
	 */
	private int dragRow = -1;
	private int dragIndex;

	public JFreeChart createChart(int length, int frequency) {
		data = new DataXY();
		data.init(length, frequency);
		AppState.setFile(null);
		AppState.setFileName(AppState.getResources().translate("NewSession"));
		plot = new CombinedDomainXYPlot(new NumberAxis(AppState.getResources().translate("TimeS")));
		for (int i = 0; i < AXES.length; i++) {
			// Subplots are added in AXES order, which lets subplot(row) and the mouse handlers map
			// a subplot index straight to a data row.
			plot.add(new XYPlot(data.getDataset(i), null, new NumberAxis(AppState.getResources().translate(AXES[i])), new XYLineAndShapeRenderer(true, true)));
		}
		fitAxes();
		chart = new JFreeChart(plot);
		return chart;
	}

	XYPlot subplot(int row) {
		return (XYPlot) plot.getSubplots().get(row);
	}

	/** Values up to 40 Hz / 100 %, or higher when the data have it; the axes show a little more */
	private void fitAxes() {
		for (int i = 0; i < AXES.length; i++) {
			// Example: frequency values 12.3 and 45.2 give a limit of ceil(45.2)=46 and an axis up
			// to 48.3; values all below 40 keep 40 and an axis up to 42.
			limits[i] = i == 0 ? 40 : 100;
			for (int u = 0; u < data.counts[i]; u++) {
				limits[i] = Math.max(limits[i], Math.ceil(data.values[i][u]));
			}
			subplot(i).getRangeAxis().setRange(0, limits[i] * 1.05);
		}
	}

	public void setData(DataXY aData) {
		data = aData;
		for (int i = 0; i < AXES.length; i++) {
			// Each subplot is rebound to the new data's dataset, and the axes are refitted because
			// the limits depend on the values.
			subplot(i).setDataset(data.getDataset(i));
		}
		fitAxes();
	}

	public void setLength(int seconds) {
		data.trimTo(seconds);
		AppState.setSaved(false);
	}

	public void setMusic(File file) {
		data.music = file;
		Log.logger.log(Level.INFO, "music: " + file);
	}

	public void load(File file) {
		data.load(file);
		// Refits the axes so that the limits follow the values just loaded.
		fitAxes();
		AppState.setFile(file);
		AppState.setFileName(file.getName());
		AppState.setSaved(true);
	}

	/** Writes the session, adding .avs to the name; returns the path written */
	public String saveTo(File file) {
		String path = file.getAbsolutePath();
		// Example: "session" becomes "session.avs", while "Session.AVS" is kept because the test
		// ignores case.
		if (!path.toLowerCase().endsWith(".avs")) {
			path += ".avs";
		}
		File avs = new File(path);
		try {
			data.save(avs);
		} catch (IOException ex) {
			Log.logger.log(Level.INFO, "save: " + ex);
			JOptionPane.showMessageDialog(editor, AppState.getResources().translate("SaveError") + " " + path);
		}
		AppState.setFile(avs);
		AppState.setFileName(avs.getName());
		return path;
	}

	/** Writes the session in the session server's text format beside the .avs file */
	public void saveText(File file) {
		if (file == null) {
			JOptionPane.showMessageDialog(editor, AppState.getResources().translate("SaveFirst"));
			return;
		}
		// Replaces a trailing .avs in any case with .txt, e.g. a.AVS gives a.txt; other names get
		// .txt appended, e.g. a.dat gives a.dat.txt.
		String path = new BfDataXY(data).exportTo(file.getAbsolutePath().replaceFirst("(?i)\\.avs$", "") + ".txt");
		Log.logger.log(Level.INFO, "saved " + path);
	}

	public void play() {
		// One PlayControl is created on first use and reused for later plays.
		if (player == null) {
			player = new PlayControl();
		}
		player.open(data);
	}

	/** Exports the session (with its background music) to an MP3 file */
	public void generate() {
		JFileChooser chooser = new JFileChooser(AppState.lastFile);
		if (chooser.showSaveDialog(editor) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// The chosen path becomes the next chooser's starting point and is used as the MP3 target
		// exactly as chosen, with no extension added.
		AppState.lastFile = chooser.getSelectedFile().getAbsolutePath();
		ProgressDialog dialog = new ProgressDialog(editor);
		WindowHelper.center(dialog, editor);
		GenerateMp3Stream.startEncoding(data.createStream(null, null, true), AppState.lastFile, dialog);
		dialog.setVisible(true);
	}

	public void mousePressed(MouseEvent e) {
		// Every press first clears the previous drag, so a right click or a miss leaves no point
		// selected.
		dragRow = -1;
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		Point2D p = chartPanel.translateScreenToJava2D(e.getPoint());
		PlotRenderingInfo info = chartPanel.getChartRenderingInfo().getPlotInfo();
		int row = info.getSubplotIndex(p);
		if (row < 0) {
			return;
		}
		Rectangle2D area = info.getSubplotInfo(row).getDataArea();
		XYPlot sub = subplot(row);
		// Hit test in Java2D space: a point is picked when both its x and y lie within 6 units of
		// the press, and the first match in index order wins.
		for (int u = 0; u < data.counts[row]; u++) {
			double x = plot.getDomainAxis().valueToJava2D(data.times[row][u], area, sub.getDomainAxisEdge());
			double y = sub.getRangeAxis().valueToJava2D(data.values[row][u], area, sub.getRangeAxisEdge());
			if (Math.abs(x - p.getX()) <= 6 && Math.abs(y - p.getY()) <= 6) {
				dragRow = row;
				dragIndex = u;
				return;
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (dragRow < 0) {
			return;
		}
		Point2D p = chartPanel.translateScreenToJava2D(e.getPoint());
		Rectangle2D area = chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(dragRow).getDataArea();
		XYPlot sub = subplot(dragRow);
		double value = sub.getRangeAxis().java2DToValue(p.getY(), area, sub.getRangeAxisEdge());
		// Clamps to the range 0 to limits[row], so a drag cannot push the axis range, e.g.
		// dragging above a 40 Hz limit stores 40.
		value = Math.max(0, Math.min(limits[dragRow], value));
		// Only the value changes and the point's time stays; rounding keeps one decimal, e.g.
		// 12.345 gives 12.3.
		data.values[dragRow][dragIndex] = Math.round(value * 10) / 10.0;
		data.refresh();
		AppState.setSaved(false);
	}

	public void mouseReleased(MouseEvent e) {
		dragRow = -1;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
