/*
 * On each action event, creates a fresh login controller and shows its login view, so every event
 * gets its own BfLoginCtrl instance.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BfLoginOpenListener implements ActionListener {
    private BfOnline online;

    BfLoginOpenListener(BfOnline parent) {
        super();
        online = parent;
    }

    public final void actionPerformed(ActionEvent e) {
        BfLoginCtrl loginCtrl = new BfLoginCtrl();
        loginCtrl.showLogin();

    }

}
