/*
 * Modal dialog with a translated message, an indeterminate progress bar and a Stop button. It
 * attaches no listener to Stop itself; the caller reaches the button through getStopButton or the
 * public field and decides what stopping does.
 */
package sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import sirius.AppState;

/** Shown while a session is exported; its Stop button ends the export */
public class ProgressDialog extends JDialog {
	public JLabel jLabelInfo = new JLabel(AppState.getResources().translate("Generating"));
	public JProgressBar jProgressBar = new JProgressBar();
	public JButton jButtonStop = new JButton(AppState.getResources().translate("Stop"));

	public ProgressDialog(Frame owner) {
		super(owner, AppState.getResources().translate("Generate"), true);
		jProgressBar.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(jLabelInfo, BorderLayout.NORTH);
		panel.add(jProgressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(jButtonStop);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		// The window's close button does nothing, so the dialog ends only when code hides or
		// disposes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
	}

	public JButton getStopButton() {
		return jButtonStop;
	}
}
