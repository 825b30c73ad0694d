/*
 * On a send action, asks the info controller to send feedback and only then calls closeAndExit, so
 * the feedback is sent before the exit path runs.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BfInfoSendListener implements ActionListener {
    private BfInfoCtrl ctrl;
    BfInfoSendListener(BfInfoCtrl ctrl){
        this.ctrl = ctrl;
    }
    public final void actionPerformed(ActionEvent arg0) {
        ctrl.sendFeedback();
        ctrl.closeAndExit();
    }

}
