/*
 * Passes login dialog clicks to the controller by comparing the event source with the dialog's
 * button fields. Any source that matches none, which in practice is Cancel, goes to cancel.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BFLoginListener implements ActionListener {
	private BFLogin dialog;
	private InterfaceBFLogin ctrl;

	BFLoginListener(BFLogin dialog, InterfaceBFLogin ctrl) {
		this.dialog = dialog;
		this.ctrl = ctrl;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.jButtonLogin) {
			ctrl.login(e);
		} else if (e.getSource() == dialog.jButtonTest) {
			ctrl.test(e);
		} else if (e.getSource() == dialog.jButtonProxy) {
			ctrl.proxy(e);
		} else {
			ctrl.cancel(e);
		}
	}
}
