/*
 * Builds the player dialog and connects every control to one InterfacePlay controller. The
 * components are created in field initialisers, so they exist before the constructor runs. The
 * constructor creates a PlayListener, and initComponents uses it to register action, change and
 * mouse listeners, sets the translated texts and lays out the panels. The constructor then adds
 * PlayWindowListener so that closing calls exit, packs, and hands the dialog to
 * WindowHelper.center with its parent. Public fields let outside code update the labels, progress
 * bars, list and text area.
 */
package netbeans.sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import sirius.AppState;
import sirius.WindowHelper;

/**
 * The player dialog: play, pause and stop, the sound, music and light sources with their
 * sliders, the glasses' polarity and colour, the time and the playing sound's info.
 */
public class Play extends JDialog
{
	public JLabel jLabelAVSName = new JLabel();
	public JLabel jLabelTime = new JLabel();
	public JProgressBar jProgressBar = new JProgressBar();
	public JTextArea jTextAreaInfo = new JTextArea(5, 30);
	public JList jListFiles = new JList();
	public JButton jButtonPlay = new JButton();
	public JButton jButtonPause = new JButton();
	public JButton jButtonStop = new JButton();
	/**
	 * Package-private is enough here, because PlayListener sits in the same package and only
	 * compares it as an event source.
	 */
	JButton jButtonHelp = new JButton();
	public JCheckBox jCheckBoxSound = new JCheckBox();
	public JCheckBox jCheckBoxMusic = new JCheckBox();
	public JCheckBox jCheckBoxLight = new JCheckBox();
	public JLabel jLabelVolume = new JLabel();
	public JLabel jLabelMusic = new JLabel();
	public JLabel jLabelLight = new JLabel();
	/**
	 * The start values are volume 80, music 50 and light 40 on a 0 to 100 scale. They are set
	 * before any listener is added, so the controller gets no event for them.
	 */
	public JSlider jSliderVolume = new JSlider(0, 100, 80);
	public JSlider jSliderMusicVolume = new JSlider(0, 100, 50);
	public JSlider jSliderLight = new JSlider(0, 100, 40);
	public JRadioButton jRadioButtonPolarityCA = new JRadioButton();
	JRadioButton jRadioButtonPolarityCC = new JRadioButton();
	public JLabel jLabelInfoGlasses = new JLabel();
	public JLabel jLabelDescribeGlasses = new JLabel();
	JButton jButtonTestLight = new JButton();
	JButton jButtonSearchGlasses = new JButton();
	/**
	 * The vertical colour bars run from 0 to 100 and are clickable through the mouse listener
	 * added in initComponents.
	 */
	public JProgressBar jProgressBarRed = new JProgressBar(SwingConstants.VERTICAL, 0, 100);
	public JProgressBar jProgressBarGreen = new JProgressBar(SwingConstants.VERTICAL, 0, 100);
	public JProgressBar jProgressBarBlue = new JProgressBar(SwingConstants.VERTICAL, 0, 100);

	public Play(Frame parent, boolean modal, InterfacePlay control)
	{
		super(parent, modal);
		// The listener must exist before initComponents, which registers it on every control as it
		// configures them.
		initComponents(new PlayListener(this, control));
		addWindowListener(new PlayWindowListener(control));
		// pack runs here because initComponents does not pack, and it comes before centring so the
		// dialog passed to WindowHelper.center already has its packed size.
		pack();
		WindowHelper.center(this, parent);
	}

	private void initComponents(PlayListener listener)
	{
		setTitle(AppState.getResources().translate("Play"));
		jButtonPlay.setText(AppState.getResources().translate("Play"));
		jButtonPause.setText(AppState.getResources().translate("Pause"));
		jButtonStop.setText(AppState.getResources().translate("Stop"));
		jButtonHelp.setText(AppState.getResources().translate("Help"));
		jButtonTestLight.setText(AppState.getResources().translate("TestLight"));
		jButtonSearchGlasses.setText(AppState.getResources().translate("SearchGlasses"));
		jRadioButtonPolarityCA.setText(AppState.getResources().translate("polarityCA"));
		jRadioButtonPolarityCC.setText(AppState.getResources().translate("polarityCC"));
		// The group makes the two polarity buttons mutually exclusive. CC is selected only after
		// both are grouped, so it starts as the single selected one.
		ButtonGroup polarity = new ButtonGroup();
		polarity.add(jRadioButtonPolarityCA);
		polarity.add(jRadioButtonPolarityCC);
		jRadioButtonPolarityCC.setSelected(true);
		// The info text is read-only for the user; only code writes to it.
		jTextAreaInfo.setEditable(false);
		jProgressBarRed.setForeground(java.awt.Color.RED);
		jProgressBarGreen.setForeground(java.awt.Color.GREEN);
		jProgressBarBlue.setForeground(java.awt.Color.BLUE);

		// The arrays exist only so one loop can register the shared listener on each control.
		JButton[] buttons = { jButtonPlay, jButtonPause, jButtonStop, jButtonHelp, jButtonTestLight, jButtonSearchGlasses };
		for (int i = 0; i < buttons.length; i++)
			buttons[i].addActionListener(listener);
		JCheckBox[] boxes = { jCheckBoxSound, jCheckBoxMusic, jCheckBoxLight };
		for (int i = 0; i < boxes.length; i++)
			boxes[i].addChangeListener(listener);
		jSliderVolume.addChangeListener(listener);
		jSliderMusicVolume.addChangeListener(listener);
		jSliderLight.addChangeListener(listener);
		// Only CA gets a change listener. Because the two buttons are grouped, selecting CC
		// deselects CA and fires CA's change event, so this one listener sees both choices.
		jRadioButtonPolarityCA.addChangeListener(listener);
		// Mouse listeners let a click on a colour bar reach the controller, since a progress bar
		// fires no action events.
		jProgressBarRed.addMouseListener(listener);
		jProgressBarGreen.addMouseListener(listener);
		jProgressBarBlue.addMouseListener(listener);

		JPanel top = new JPanel(new GridLayout(3, 1));
		top.add(jLabelAVSName);
		top.add(jLabelTime);
		top.add(jProgressBar);

		// Nine components in three fixed rows give three columns, so each row reads checkbox,
		// label, slider for sound, music and light.
		JPanel sources = new JPanel(new GridLayout(3, 3));
		sources.add(jCheckBoxSound);
		sources.add(jLabelVolume);
		sources.add(jSliderVolume);
		sources.add(jCheckBoxMusic);
		sources.add(jLabelMusic);
		sources.add(jSliderMusicVolume);
		sources.add(jCheckBoxLight);
		sources.add(jLabelLight);
		sources.add(jSliderLight);

		// With the rows fixed at 4, GridLayout derives the columns as (6 + 3) / 4 = 2. The six
		// components fill three rows of pairs and the fourth row stays empty.
		JPanel glasses = new JPanel(new GridLayout(4, 2));
		glasses.add(jLabelInfoGlasses);
		glasses.add(jLabelDescribeGlasses);
		glasses.add(jRadioButtonPolarityCA);
		glasses.add(jRadioButtonPolarityCC);
		glasses.add(jButtonTestLight);
		glasses.add(jButtonSearchGlasses);
		JPanel colours = new JPanel(new GridLayout(1, 3));
		colours.add(jProgressBarRed);
		colours.add(jProgressBarGreen);
		colours.add(jProgressBarBlue);

		JPanel center = new JPanel(new BorderLayout());
		center.add(sources, BorderLayout.NORTH);
		center.add(new JScrollPane(jTextAreaInfo), BorderLayout.CENTER);
		center.add(glasses, BorderLayout.SOUTH);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 4));
		buttonPanel.add(jButtonPlay);
		buttonPanel.add(jButtonPause);
		buttonPanel.add(jButtonStop);
		buttonPanel.add(jButtonHelp);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		// BorderLayout uses only the width of an east or west component and stretches its height,
		// so the 0 height here is ignored and the colour column is 60 pixels wide.
		colours.setPreferredSize(new Dimension(60, 0));
		getContentPane().add(colours, BorderLayout.EAST);
		JScrollPane files = new JScrollPane(jListFiles);
		// Same rule for the file list on the west side: 160 pixels wide, full height.
		files.setPreferredSize(new Dimension(160, 0));
		getContentPane().add(files, BorderLayout.WEST);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
}
