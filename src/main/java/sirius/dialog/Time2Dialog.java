package sirius.dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sirius.AppState;

/** New session: its length in minutes and its frequency (Hz) */
public class Time2Dialog extends SetNewSizeDialog {
	public JSpinner jSpinnerFrequency = new JSpinner(new SpinnerNumberModel(10, 1, 40, 1));
	public int frequency = 10;

	public Time2Dialog(Frame owner) {
		super(owner);
		setTitle(AppState.getResources().translate("New"));
		// the frequency row goes between the length row and the buttons
		getContentPane().add(new JLabel(AppState.getResources().translate("FrequencyHz")), 2);
		getContentPane().add(jSpinnerFrequency, 3);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		frequency = ((Number) jSpinnerFrequency.getValue()).intValue();
		super.actionPerformed(e);
	}
}
