/*
 * Tests the XY plot panel through its chart, its session files and the popup-menu point editing.
 * The panel helper builds a real chart and paints it once off screen, so that at() can turn data
 * coordinates into pixel mouse events on a chosen subplot row. Dragging, saving and loading also
 * go through AppState's static saved flag and file, which the tests check after each step.
 */
package sirius.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.Test;

import sirius.AppState;
import sirius.DataXY;

public class JXYPlotPanelTest {

	private JXYPlotPanel panel(int length, int frequency) {
		JXYPlotPanel panel = new JXYPlotPanel();
		// The chart length sets the end time, and the frequency sets the starting value of row 0
		// at both ends.
		panel.chartPanel = new ChartPanel(panel.createChart(length, frequency));
		panel.chartPanel.setSize(800, 600);
		// Painting fills the ChartPanel's rendering info with each subplot's data area; without
		// it, at() has no area to map values into.
		panel.chartPanel.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
		return panel;
	}

	private MouseEvent at(JXYPlotPanel p, int id, int row, double t, double v) {
		XYPlot sub = p.subplot(row);
		java.awt.geom.Rectangle2D area = p.chartPanel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(row).getDataArea();
		// The domain axis is shared through the combined plot, while each row has its own range
		// axis, so x and y come from different axes.
		int x = (int) Math.round(p.plot.getDomainAxis().valueToJava2D(t, area, sub.getDomainAxisEdge()));
		int y = (int) Math.round(sub.getRangeAxis().valueToJava2D(v, area, sub.getRangeAxisEdge()));
		return new MouseEvent(p.chartPanel, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	public void draggingAPointChangesItsValueAndTheSavedState() {
		JXYPlotPanel p = panel(600, 10);
		assertEquals(600, p.data.getMaxTime());
		assertEquals(10, p.data.values[0][1], 0);
		AppState.setSaved(true);
		// The press lands on row 0's end point at time 600, value 10, which the test then drags up
		// to 20.
		p.mousePressed(at(p, MouseEvent.MOUSE_PRESSED, 0, 600, 10));
		p.mouseDragged(at(p, MouseEvent.MOUSE_DRAGGED, 0, 600, 20));
		p.mouseReleased(at(p, MouseEvent.MOUSE_RELEASED, 0, 600, 20));
		// The value is read back from a pixel position, so a tolerance of 0.5 covers the rounding
		// to whole pixels.
		assertEquals(20, p.data.values[0][1], 0.5);
		assertEquals(10, p.data.values[0][0], 0);
		// The dataset the chart draws must hold the same value as the data array after the drag.
		assertEquals(p.data.values[0][1], p.data.getDataset(0).getYValue(0, 1), 0);
		assertFalse(AppState.isSaved());
	}

	@Test
	public void savedSessionOpensAgainUnchanged() throws Exception {
		JXYPlotPanel p = panel(300, 7);
		p.data.values[1][1] = 55;
		// Adding at 100 inserts a point between 0 and 300, so the value 55 set just before moves
		// to index 2 and index 1 gets 100 + (55 − 100) × 100/300 = 85.
		GraphPopupMenu.addPoint(p.data, 100);
		p.data.values[0][2] = 9;
		p.data.levels[1][1] = 1;
		p.data.levels[2][2] = 133172;
		for (int i = 0; i < 3; i++) {
			p.data.values[2][i] = 70 + 10 * i;
		}
		File dir = Files.createTempDirectory("avs").toFile();
		String path = p.saveTo(new File(dir, "mine"));
		assertTrue(path.endsWith("mine.avs"));
		assertEquals("mine.avs", AppState.getFileName());
		p.saveText(new File(path));
		// The first line is the point count, then one line per point; as the expected lines show,
		// the columns are time; values[0]; levels[2]; values[2]; values[1]; levels[1].
		assertEquals(Arrays.asList("3", "0.0;7.0;133171;70.0;100.0;0", "100.0;7.0;133171;80.0;85.0;1", "300.0;9.0;133172;90.0;55.0;0"),
				Files.readAllLines(new File(dir, "mine.txt").toPath()));

		JXYPlotPanel q = panel(10, 10);
		// The loaded session replaces the 10-long chart and makes the loaded file the current one.
		q.load(new File(path));
		assertEquals(new File(path), AppState.getFile());
		assertEquals(300, q.data.getMaxTime());
		assertEquals(3, q.data.counts[2]);
		// The 55 that was set at index 1 is found at index 2 after reloading, because the added
		// point sits before it.
		assertEquals(55, q.data.values[1][2], 0);
		assertEquals(7, q.data.values[0][0], 0);
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	@Test
	public void popupAddsInterpolatedPointsAndKeepsTheEnds() {
		DataXY data = new DataXY();
		data.init(100, 10);
		data.values[0][1] = 20;
		data.levels[2][0] = 5;
		GraphPopupMenu.addPoint(data, 25);
		assertEquals(3, data.counts[2]);
		assertEquals(25, data.times[1][1], 0);
		// The value is interpolated from 10 at time 0 to 20 at time 100, so at 25 it is 10 + 10 ×
		// 25/100 = 12.5; the level is not interpolated but copied from the point before.
		assertEquals(12.5, data.values[0][1], 1e-9);
		assertEquals(5, data.levels[2][1]);
		assertEquals(100, data.times[0][2], 0);
		GraphPopupMenu.addPoint(data, 150);  // beyond the end: nothing
		assertEquals(3, data.counts[0]);
		GraphPopupMenu.removePoint(data, 0);  // nearest removable is the one at 25
		GraphPopupMenu.removePoint(data, 0);  // only the ends are left
		assertEquals(2, data.counts[0]);
		assertEquals(100, data.times[2][1], 0);
	}
}
