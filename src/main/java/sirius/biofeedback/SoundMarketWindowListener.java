/*
 * When the sound market window is closing, calls the controller's hide, so the close button goes
 * through that controller.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SoundMarketWindowListener extends WindowAdapter {

    private SoundMarketCtrl ctrl;

    SoundMarketWindowListener(SoundMarketCtrl ctrl) {
        super();
        this.ctrl = ctrl;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        ctrl.hide();
    }

}
