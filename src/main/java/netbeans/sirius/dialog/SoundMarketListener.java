/*
 * Sends Download clicks to the controller's download and Delete clicks to delete. Any other
 * source, which among the registered buttons can only be OK, goes to ok.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SoundMarketListener implements ActionListener {
	private SoundMarket dialog;
	private InterfaceSoundMarket ctrl;

	SoundMarketListener(SoundMarket dialog, InterfaceSoundMarket ctrl) {
		this.dialog = dialog;
		this.ctrl = ctrl;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.jButtonDownload) {
			ctrl.download(e);
		} else if (e.getSource() == dialog.jButtonDelete) {
			ctrl.delete(e);
		} else {
			ctrl.ok(e);
		}
	}
}
