package sound;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import sirius.tools.Log;

final class StopListener implements ActionListener {
    private Mp3Exporter player;

    StopListener(Mp3Exporter player) {
        this.player  = player;
    }

    /**
     * Hides the export dialog first, then stops the exporter.
     */
    public final void actionPerformed(ActionEvent event) {
		GenerateMp3Stream.dialog.setVisible(false);
		player.stop();
        Log.logger.log(Level.INFO, "interrupt");

    }
}
