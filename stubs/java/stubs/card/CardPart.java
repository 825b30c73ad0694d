/*
 * Stand-in for a sound card (these machines have no sound device): what the stand-in mixer and
 * its lines share, i.e. they have no controls and tell no listeners.
 */
package stubs.card;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

abstract class CardPart implements Line {

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("stand-in card has no controls: " + control);
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
