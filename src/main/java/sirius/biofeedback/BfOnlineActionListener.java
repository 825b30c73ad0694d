/*
 * Turns every action event from its source into a call to close on the BfOnline object it was
 * built with.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BfOnlineActionListener implements ActionListener {
    private BfOnline online;
    BfOnlineActionListener(BfOnline parent) {
        super();
        online = parent;
    }

    public final void actionPerformed(ActionEvent e) {
        online.close();
    }

}
