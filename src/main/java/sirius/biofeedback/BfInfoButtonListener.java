/*
 * Forwards the button's action to the info controller's closeAndExit, so a press is handled by
 * that controller alone.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BfInfoButtonListener implements ActionListener {
    private BfInfoCtrl ctrl;
    BfInfoButtonListener(BfInfoCtrl ctrl){
        this.ctrl = ctrl;
    }
    public final void actionPerformed(ActionEvent arg0) {
        ctrl.closeAndExit();
    }

}
