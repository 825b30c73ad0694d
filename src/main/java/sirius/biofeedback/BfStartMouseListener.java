/*
 * Keeps a start controller, but its mouseClicked handler is empty, so clicks on the source have no
 * effect.
 */
package sirius.biofeedback;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BfStartMouseListener extends MouseAdapter {

    private BfStartCtrl ctrl;

    BfStartMouseListener(BfStartCtrl ctrl) {
        super();
        this.ctrl = ctrl;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

}
