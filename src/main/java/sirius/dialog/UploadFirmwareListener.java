package sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pcmm.ConnectionManager;
import pcmm.PcmmLink;
import pcmm.UploadFirmware;
import sirius.AppState;

/**
 * Upload button: finds the module as SerialTerminal.run does (gnu.io with the isLinux key, else
 * javax.comm) and uploads off the event thread, so the label can show the progress.
 */
final class UploadFirmwareListener implements ActionListener, Runnable {
    private UploadFirmwareDialog dialog;

    UploadFirmwareListener(UploadFirmwareDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.jButtonUpload.setEnabled(false);
        new Thread(this).start();
    }

    public final void run() {
        PcmmLink link = ConnectionManager.open(AppState.config.containsKey("isLinux") ? 0 : 1, dialog.jLabelInfo);
        if (link != null) {
            new UploadFirmware().upload(link, dialog, dialog.jLabelInfo);
        }
        dialog.jButtonUpload.setEnabled(true);
    }
}
