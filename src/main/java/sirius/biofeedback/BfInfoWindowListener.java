/*
 * Sends the info window's close request to the same closeAndExit call that the info buttons use.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfInfoWindowListener extends WindowAdapter {
    private BfInfoCtrl ctrl;
    BfInfoWindowListener(BfInfoCtrl ctrl){
        super();
        this.ctrl = ctrl;
    }
    @Override
    public final void windowClosing(WindowEvent e) {
        ctrl.closeAndExit();
    }
}
