/*
 * Turns an attempt to close the Play dialog into a call of the controller's exit, passing null
 * because no ActionEvent exists for a window close.
 */
package netbeans.sirius.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the Play dialog is its exit.
 */
final class PlayWindowListener extends WindowAdapter {

	private InterfacePlay control;

	PlayWindowListener(InterfacePlay control) {
		super();
		this.control = control;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		control.exit(null);
	}
}
