/*
 * When the start window is closing, calls the start controller's closeApp, so the window's close
 * button goes through that controller.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfStartWindowListener extends WindowAdapter {

    private BfStartCtrl ctrl;
    
    BfStartWindowListener(BfStartCtrl parent) {
        super();
        ctrl = parent;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        ctrl.closeApp();
    }

}
