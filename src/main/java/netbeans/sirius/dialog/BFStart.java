/*
 * Builds the session start dialog and routes all its controls to one controller. initComponents
 * builds a two-column grid on the left (session, intensity, volume, background volume, length,
 * polarity, module search) and the background-sound list with Download on the right, with the
 * action buttons below. The constructor then registers a single BFStartListener as action listener
 * on six buttons and as change listener on the three sliders and the polarity checkbox. The labels
 * without text, the list and the combo box start empty and are filled through the public fields.
 */
package netbeans.sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import sirius.AppState;

/**
 * Start dialog of a biofeedback session: session, background sound, intensity, volumes, length,
 * the module search and the buttons; every control calls the controller (InterfaceBFStart).
 */
public class BFStart extends JDialog {

	public JList jListSoundBackground;
	public JLabel jLabelChoiceSession;
	public JLabel jLabelPCMMInfo;
	public JLabel jLabelIntensity;
	public JLabel jLabelMaxLength;
	public JLabel jLabelVolume;
	public JLabel jLabelSoundBackground;
	public JSlider jSliderIntensity;
	public JSlider jSliderVolume;
	/**
	 * The slider in the row labelled with the translated BackgroundVolume.
	 */
	public JSlider jSliderVolume1;
	public JComboBox jComboBoxSessions;
	public JTextField jTextFieldLength;
	public JButton jButtonTestIntesity;
	public JButton jButtonStart;
	public JButton jButtonCancel;
	public JButton jButtonSearch;
	public JButton jButtonDownload;
	public JButton jButtonErrorReport;
	public JCheckBox jCheckBoxPolarityCA;

	public BFStart(Frame parent, boolean modal, InterfaceBFStart ctrl) {
		super(parent, modal);
		initComponents();
		BFStartListener listener = new BFStartListener(this, ctrl);
		jButtonTestIntesity.addActionListener(listener);
		jButtonStart.addActionListener(listener);
		jButtonCancel.addActionListener(listener);
		jButtonSearch.addActionListener(listener);
		jButtonDownload.addActionListener(listener);
		jButtonErrorReport.addActionListener(listener);
		// A slider fires change events continuously while it is dragged, so the controller can
		// receive many calls per move.
		jSliderIntensity.addChangeListener(listener);
		jSliderVolume.addChangeListener(listener);
		jSliderVolume1.addChangeListener(listener);
		// A button model fires change events on rollover and press as well as on selection, so
		// changePolarity can run several times for one click or even on mouse hover.
		jCheckBoxPolarityCA.addChangeListener(listener);
	}

	private void initComponents() {
		// The title joins the fixed product name with AppState.version.
		setTitle("BfOnline " + AppState.version);
		jListSoundBackground = new JList();
		// At most one background sound can be selected at a time.
		jListSoundBackground.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jLabelChoiceSession = new JLabel();
		jLabelPCMMInfo = new JLabel();
		jLabelIntensity = new JLabel();
		jLabelMaxLength = new JLabel();
		jLabelVolume = new JLabel();
		jLabelSoundBackground = new JLabel();
		// With only a minimum and maximum given, each slider starts at the midpoint: (0 + 100) / 2
		// = 50.
		jSliderIntensity = new JSlider(0, 100);
		jSliderVolume = new JSlider(0, 100);
		jSliderVolume1 = new JSlider(0, 100);
		jComboBoxSessions = new JComboBox();
		jTextFieldLength = new JTextField();
		jButtonTestIntesity = new JButton();
		jButtonStart = new JButton(AppState.getResources().translate("Start"));
		jButtonCancel = new JButton(AppState.getResources().translate("Cancel"));
		jButtonSearch = new JButton(AppState.getResources().translate("SearchPCMM"));
		jButtonDownload = new JButton(AppState.getResources().translate("Download"));
		jButtonErrorReport = new JButton(AppState.getResources().translate("ErrorReport"));
		jCheckBoxPolarityCA = new JCheckBox(AppState.getResources().translate("polarityCA"));

		// The fourteen components added below fill seven rows of two, in add order, so inserting a
		// control in only one column shifts every later pair.
		JPanel left = new JPanel(new GridLayout(0, 2, 6, 6));
		left.add(jLabelChoiceSession);
		left.add(jComboBoxSessions);
		left.add(jLabelIntensity);
		left.add(jSliderIntensity);
		left.add(jLabelVolume);
		left.add(jSliderVolume);
		left.add(new JLabel(AppState.getResources().translate("BackgroundVolume")));
		left.add(jSliderVolume1);
		left.add(jLabelMaxLength);
		// The length field is wrapped in a left-aligned flow panel so it keeps its preferred
		// width, which for a field with no column count follows its text, instead of stretching to
		// the grid cell.
		JPanel length = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		length.add(jTextFieldLength);
		left.add(length);
		left.add(jCheckBoxPolarityCA);
		// An empty cell completes the polarity row so Search and the module info start the next
		// row together.
		left.add(new JLabel());
		left.add(jButtonSearch);
		left.add(jLabelPCMMInfo);

		JPanel right = new JPanel(new BorderLayout(4, 4));
		right.add(jLabelSoundBackground, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(jListSoundBackground);
		// The scroll pane sets the list area's size at 220 by 180 pixels, whatever the list holds.
		scroll.setPreferredSize(new Dimension(220, 180));
		right.add(scroll, BorderLayout.CENTER);
		right.add(jButtonDownload, BorderLayout.SOUTH);

		// The 12-pixel horizontal gap separates the settings grid from the sound list.
		JPanel center = new JPanel(new BorderLayout(12, 0));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		center.add(left, BorderLayout.CENTER);
		center.add(right, BorderLayout.EAST);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonErrorReport);
		buttons.add(jButtonTestIntesity);
		buttons.add(jButtonStart);
		buttons.add(jButtonCancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack runs last so the size reflects every panel added above.
		pack();
	}
}
