/*
 * Builds the results dialog: a link label, an info label, a wrapping text area, a send-log
 * checkbox and Send and Close buttons, with translated titles. It registers no listeners itself.
 * The public fields let outside code attach actions and read the text and the checkbox.
 */
package netbeans.sirius.dialog;

import hetools.URLLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sirius.AppState;

/**
 * Results of a session: the link to the results, the questionnaire text and Send / Close (wired
 * by BfInfoCtrl).
 */
public class BFQuestionare extends JDialog {

	public URLLabel jLabelResult;
	public JLabel jLabelInfo;
	public JTextArea jTextArea1;
	public JCheckBox jCheckBoxSendLog;
	public JButton jButtonSend;
	/**
	 * The button labelled with the translated Close.
	 */
	public JButton jButton2;

	public BFQuestionare(Frame parent, boolean modal, String linkText, String url) {
		super(parent, modal);
		// The link label must exist before initComponents, which adds it to the north panel,
		// because adding a null component throws.
		jLabelResult = new URLLabel(linkText, url);
		initComponents();
	}

	private void initComponents() {
		setTitle(AppState.getResources().translate("Results"));
		jLabelInfo = new JLabel();
		// Eight rows by forty columns set the preferred size. Word wrap breaks lines at word
		// boundaries instead of making them scroll sideways.
		jTextArea1 = new JTextArea(8, 40);
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jCheckBoxSendLog = new JCheckBox(AppState.getResources().translate("SendLog"));
		jButtonSend = new JButton(AppState.getResources().translate("SendInfo"));
		jButton2 = new JButton(AppState.getResources().translate("Close"));

		JPanel north = new JPanel(new BorderLayout(4, 8));
		north.add(jLabelResult, BorderLayout.NORTH);
		north.add(jLabelInfo, BorderLayout.SOUTH);
		JPanel center = new JPanel(new BorderLayout(4, 8));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		center.add(north, BorderLayout.NORTH);
		// The text area sits in a scroll pane, so text longer than eight rows scrolls instead of
		// growing the dialog.
		center.add(new JScrollPane(jTextArea1), BorderLayout.CENTER);
		center.add(jCheckBoxSendLog, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonSend);
		buttons.add(jButton2);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
