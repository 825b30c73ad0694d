/*
 * Keeps a SoundMarketCtrl, but mouseClicked is empty, so clicks reaching this listener are ignored
 * without any effect.
 */
package sirius.biofeedback;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SoundMarketMouseListener extends MouseAdapter {

    private SoundMarketCtrl ctrl;

    SoundMarketMouseListener(SoundMarketCtrl ctrl) {
        super();
        this.ctrl = ctrl;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {

    }

}
