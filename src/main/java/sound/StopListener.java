/*
 * Button handler that hides the shared GenerateMp3Stream dialog, stops the Mp3Exporter given at
 * construction and logs the interrupt.
 */
package sound;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import sirius.tools.Log;

final class StopListener implements ActionListener {
    private Mp3Exporter exporter;

    StopListener(Mp3Exporter exporter) {
        this.exporter  = exporter;
    }

    public final void actionPerformed(ActionEvent event) {
		GenerateMp3Stream.dialog.setVisible(false);
		exporter.stop();
        Log.logger.log(Level.INFO, "interrupt");

    }
}
