/*
 * Sends the login window's close request to the login controller's closeAndExit, which is the only
 * thing this listener does.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfLoginWindowListener extends WindowAdapter {
    private BfLoginCtrl ctrl;

    BfLoginWindowListener(BfLoginCtrl parent) {
        super();
        this.ctrl = parent;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        ctrl.closeAndExit();
    }

}
