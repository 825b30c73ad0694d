/*
 * Shows a popup over the chart that edits the DataXY held by JXYPlotPanel. show converts the click
 * into a time on the shared domain axis and stores it in clickTime. actionPerformed then uses that
 * time to insert a point, to delete the nearest inner point, or to ask for a packed sound value
 * that is stored in levels row 2. Every action that is not cancelled refreshes the data and marks
 * the session unsaved.
 */
package sirius.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.plot.PlotRenderingInfo;

import sirius.AppState;
import sirius.DataXY;
import sirius.dialog.ListDialog;

import sound.QSound;

/** Right-click menu of the chart: add or remove a point, set the sound of a sound event */
public class GraphPopupMenu extends JPopupMenu implements ActionListener {
	/**
	 * Labels of the sound form, in the same order as the combo boxes built in askSound; the two
	 * arrays are paired by index.
	 */
	private static final String[] FIELDS = {"Mode", "Note", "Octave", "Source", "Modulation", "Depth", "List"};
	public JMenuItem jMenuItemAdd = new JMenuItem(AppState.getResources().translate("AddPoint"));
	public JMenuItem jMenuItemRemove = new JMenuItem(AppState.getResources().translate("RemovePoint"));
	public JMenuItem jMenuItemSound = new JMenuItem(AppState.getResources().translate("SetSound"));
	private JXYPlotPanel panel;
	/**
	 * Stays -1 until show first accepts a click inside a subplot.
	 */
	private double clickTime = -1;

	public GraphPopupMenu(JXYPlotPanel panel) {
		this.panel = panel;
		add(jMenuItemAdd);
		add(jMenuItemRemove);
		add(jMenuItemSound);
		jMenuItemAdd.addActionListener(this);
		jMenuItemRemove.addActionListener(this);
		jMenuItemSound.addActionListener(this);
	}

	/** Remembers the time under the click */
	@Override
	public void show(Component invoker, int x, int y) {
		Point2D p = panel.chartPanel.translateScreenToJava2D(new java.awt.Point(x, y));
		PlotRenderingInfo info = panel.chartPanel.getChartRenderingInfo().getPlotInfo();
		int row = info.getSubplotIndex(p);
		// A click outside every subplot's data area opens no menu, so clickTime keeps its previous
		// value.
		if (row < 0) {
			return;
		}
		clickTime = panel.plot.getDomainAxis().java2DToValue(p.getX(), info.getSubplotInfo(row).getDataArea(), panel.subplot(row).getDomainAxisEdge());
		super.show(invoker, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jMenuItemAdd) {
			// The time is rounded to a whole number before insertion, e.g. a click at 12.6 inserts
			// a point at 13.
			addPoint(panel.data, Math.round(clickTime));
		} else if (e.getSource() == jMenuItemRemove) {
			removePoint(panel.data, clickTime);
		} else {
			// The index is found on row 0's times and applied to row 2, which works because
			// addPoint and removePoint keep all rows aligned point for point; margin 0 allows the
			// first and the last point.
			int index = nearest(panel.data, clickTime, 0);
			int sound = askSound(panel.data.levels[2][index]);
			if (sound < 0) {
				return;
			}
			panel.data.levels[2][index] = sound;
		}
		panel.data.refresh();
		AppState.setSaved(false);
	}

	/** Adds a point at time t to all rows, values interpolated, levels of the point before */
	static void addPoint(DataXY data, double t) {
		// Finds k, the first index in row 0 whose time is not below t, e.g. times 0,10,20 and t=15
		// give k=2.
		int k = 0;
		while (k < data.counts[0] && data.times[0][k] < t) {
			k++;
		}
		// Nothing is inserted before the first point, after the last point, or on a time row 0
		// already has, so the session's ends stay fixed.
		if (k == 0 || k >= data.counts[0] || data.times[0][k] == t) {
			return;
		}
		for (int r = 0; r < 3; r++) {
			// The value is interpolated before the shift, while the row still holds the old
			// points.
			double value = data.interpolate(r, t);
			// k from row 0 is used for every row. Each array needs at least counts[r]+1 slots, or
			// arraycopy throws.
			int n = data.counts[r] - k;
			System.arraycopy(data.times[r], k, data.times[r], k + 1, n);
			System.arraycopy(data.values[r], k, data.values[r], k + 1, n);
			System.arraycopy(data.levels[r], k, data.levels[r], k + 1, n);
			data.times[r][k] = t;
			data.values[r][k] = value;
			// The new point copies the level of the point before it, e.g. inserting between levels
			// 30 and 50 gives 30.
			data.levels[r][k] = data.levels[r][k - 1];
			data.counts[r]++;
		}
	}

	/** Removes the point nearest to time t from all rows; the first and the last stay */
	static void removePoint(DataXY data, double t) {
		// Margin 1 keeps the first and last indices out of reach; with only two points nearest
		// returns -1 and nothing is removed.
		int k = nearest(data, t, 1);
		if (k < 1) {
			return;
		}
		for (int r = 0; r < 3; r++) {
			// Shifts the tail after k one place left over it; the old last slot stays in the array
			// beyond the reduced count.
			int n = data.counts[r] - k - 1;
			System.arraycopy(data.times[r], k + 1, data.times[r], k, n);
			System.arraycopy(data.values[r], k + 1, data.values[r], k, n);
			System.arraycopy(data.levels[r], k + 1, data.levels[r], k, n);
			data.counts[r]--;
		}
	}

	/** Index of the point nearest to t, leaving out margin points at each end (-1: none) */
	static int nearest(DataXY data, double t, int margin) {
		int best = -1;
		// Checks row 0 from margin up to counts[0]-margin-1, e.g. times 0,10,20 with margin 1
		// check only index 1; a tie keeps the earlier index because the comparison is strict.
		for (int u = margin; u < data.counts[0] - margin; u++) {
			if (best < 0 || Math.abs(data.times[0][u] - t) < Math.abs(data.times[0][best] - t)) {
				best = u;
			}
		}
		return best;
	}

	private static JComboBox combo(String[] names, int index) {
		JComboBox box = new JComboBox(names);
		if (names.length > 0) {
			// Clamps a stored index into the list's range, e.g. 9 with 7 names selects 6 and -1
			// selects 0; an empty list selects nothing.
			box.setSelectedIndex(Math.max(0, Math.min(index, names.length - 1)));
		}
		return box;
	}

	/** Asks for the sound of an event; returns it packed, -1 when cancelled */
	private int askSound(int packed) {
		QSound sound = new QSound(packed);
		JComboBox[] boxes = {
			combo(QSound.modeNames, sound.getMode()),
			combo(QSound.noteNames, sound.getNote()),
			combo(QSound.levelNames, sound.getOctave() - 1),
			combo(QSound.sourceNames, sound.getSource()),
			combo(QSound.modulationNames, sound.getModulation()),
			combo(QSound.depthLabels, sound.getDepth()),
			combo(new ListDialog(AppState.openFiles, false).getItems(), sound.getList())};
		JPanel form = new JPanel(new GridLayout(FIELDS.length, 2, 6, 4));
		for (int i = 0; i < FIELDS.length; i++) {
			form.add(new JLabel(AppState.getResources().translate(FIELDS[i])));
			form.add(boxes[i]);
		}
		if (JOptionPane.showConfirmDialog(panel.chartPanel, form, AppState.getResources().translate("SetSound"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return -1;
		}
		sound.setMode(boxes[0].getSelectedIndex());
		sound.setNote(boxes[1].getSelectedIndex());
		sound.setOctave(boxes[2].getSelectedIndex() + 1);
		sound.setSource(boxes[3].getSelectedIndex());
		sound.setModulation(boxes[4].getSelectedIndex());
		sound.setDepth(boxes[5].getSelectedIndex());
		// An empty list box gives -1 from getSelectedIndex, which is stored as 0.
		sound.setList(Math.max(0, boxes[6].getSelectedIndex()));
		return sound.pack();
	}
}
