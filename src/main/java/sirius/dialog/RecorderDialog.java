/*
 * Modal recording dialog whose constructor builds the layout, centers it on the screen and shows
 * it, so the constructor itself blocks until the dialog is disposed. Record and Stop share one
 * RecorderListener, which does the recording and disposes the dialog. The caller reads recorded
 * once the constructor returns.
 */
package sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sirius.AppState;
import sirius.WindowHelper;

/** Records from the microphone into a WAV file until Stop; recorded tells whether it was written */
public class RecorderDialog extends JDialog {
	public JLabel jLabelInfo = new JLabel();
	public JButton jButtonRecord = new JButton(AppState.getResources().translate("Record"));
	public JButton jButtonStop = new JButton(AppState.getResources().translate("Stop"));
	public boolean recorded = false;
	String file;

	public RecorderDialog(String file) {
		super((Frame) null, AppState.getResources().translate("Recorder"), true);
		this.file = file;
		jLabelInfo.setText(file);
		RecorderListener listener = new RecorderListener(this);
		jButtonRecord.addActionListener(listener);
		jButtonStop.addActionListener(listener);
		// Stop stays disabled until Record is pressed, so no stop can arrive before recording has
		// begun.
		jButtonStop.setEnabled(false);
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(jLabelInfo, BorderLayout.NORTH);
		JPanel buttons = new JPanel();
		buttons.add(jButtonRecord);
		buttons.add(jButtonStop);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
		WindowHelper.center(this);
		setVisible(true);
	}
}
