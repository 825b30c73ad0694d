/*
 * Keeps a RealTimeControl reference but does nothing on action events, so any source it is
 * attached to stays inert.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ControlNoopListener implements ActionListener {

    private RealTimeControl control;

    ControlNoopListener(RealTimeControl control) {
        super();
        this.control = control;
    }

    public final void actionPerformed(ActionEvent e) {
    }

}
