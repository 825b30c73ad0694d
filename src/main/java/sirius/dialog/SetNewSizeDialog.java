/*
 * Modal dialog asking for a length in minutes. Either button stores the spinner value in minutes
 * and hides the dialog. accepted tells whether OK was pressed, and setVisible clears it on every
 * showing so that an earlier OK is not reused.
 */
package sirius.dialog;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sirius.AppState;

/** New length of the session in minutes */
public class SetNewSizeDialog extends JDialog implements ActionListener {
	/**
	 * The spinner starts at 15 and allows whole minutes from 1 to 240.
	 */
	public JSpinner jSpinnerMinutes = new JSpinner(new SpinnerNumberModel(15, 1, 240, 1));
	public JButton jButtonOK = new JButton(AppState.getResources().translate("OK"));
	public JButton jButtonCancel = new JButton(AppState.getResources().translate("Cancel"));
	public boolean accepted = false;
	public int minutes = 15;

	public SetNewSizeDialog(Frame owner) {
		super(owner, AppState.getResources().translate("Changelength"), true);
		JPanel panel = new JPanel(new GridLayout(0, 2, 8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(AppState.getResources().translate("LengthMinutes")));
		panel.add(jSpinnerMinutes);
		panel.add(jButtonOK);
		panel.add(jButtonCancel);
		jButtonOK.addActionListener(this);
		jButtonCancel.addActionListener(this);
		setContentPane(panel);
		pack();
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			accepted = false;
		}
		super.setVisible(b);
	}

	public void actionPerformed(ActionEvent e) {
		accepted = e.getSource() == jButtonOK;
		// minutes is updated on Cancel too, so callers must check accepted before using it.
		minutes = ((Number) jSpinnerMinutes.getValue()).intValue();
		setVisible(false);
	}
}
