/*
 * Forwards the start dialog's events to the controller. actionPerformed matches the source against
 * five buttons and stateChanged against three sliders, and each calls the matching
 * InterfaceBFStart method. Each chain ends in an else, so any source that matches none lands on
 * cancel or changePolarity. For the registered controls these are Cancel and the polarity
 * checkbox.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class BFStartListener implements ActionListener, ChangeListener {
	private BFStart dialog;
	private InterfaceBFStart ctrl;

	BFStartListener(BFStart dialog, InterfaceBFStart ctrl) {
		this.dialog = dialog;
		this.ctrl = ctrl;
	}

	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == dialog.jButtonStart) {
			ctrl.startStop(e);
		} else if (source == dialog.jButtonTestIntesity) {
			ctrl.testInt(e);
		} else if (source == dialog.jButtonSearch) {
			ctrl.buttonSearch(e);
		} else if (source == dialog.jButtonDownload) {
			ctrl.buttonDownload(e);
		} else if (source == dialog.jButtonErrorReport) {
			ctrl.errorReport(e);
		} else {
			ctrl.cancel(e);
		}
	}

	public final void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == dialog.jSliderIntensity) {
			ctrl.changeIntensity(e);
		} else if (source == dialog.jSliderVolume) {
			ctrl.changeVolume(e);
		} else if (source == dialog.jSliderVolume1) {
			ctrl.VolumeBackground(e);
		} else {
			ctrl.changePolarity(e);
		}
	}
}
