/*
 * Ends the whole JVM with status 0 when the window is closing; the constructor argument is
 * ignored.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitWindowListener extends WindowAdapter {

	 ExitWindowListener(BiofeedbackTestRunner biofeedbackTestRunner) {
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		 System.exit(0);
	}

}
