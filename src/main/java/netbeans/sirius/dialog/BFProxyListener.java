/*
 * Sends a click on OK to the controller's ok. Any other source, which among the registered buttons
 * can only be Cancel, goes to cancel.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BFProxyListener implements ActionListener {
	private BFProxy dialog;
	private InterfaceBFProxy ctrl;

	BFProxyListener(BFProxy dialog, InterfaceBFProxy ctrl) {
		this.dialog = dialog;
		this.ctrl = ctrl;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.jButtonOK) {
			ctrl.ok(e);
		} else {
			ctrl.cancel(e);
		}
	}
}
