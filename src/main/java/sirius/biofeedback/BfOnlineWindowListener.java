/*
 * Calls close on the owning BfOnline when its window is closing, which is the same path the action
 * listener takes.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfOnlineWindowListener extends WindowAdapter {
    private BfOnline online;
    BfOnlineWindowListener(BfOnline parent) {
        super();
        online = parent;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        online.close();
    }

}
