/*
 * Each action event starts a new ToneThread for the Tone given at construction, so repeated clicks
 * start separate threads.
 */
package sound;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToneStartListener implements ActionListener {
    private Tone tone;

    ToneStartListener(Tone tone) {
        this.tone = tone;
    }

    public final void actionPerformed(ActionEvent event) {
        new ToneThread(tone).start();
    }

}
