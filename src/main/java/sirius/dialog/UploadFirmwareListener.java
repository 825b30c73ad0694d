package sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pcmm.SerialTerminal;
import pcmm.UploadFirmware;

/**
 * Upload button: finds the module through SerialTerminal.run and uploads off the event thread, so
 * the label can show the progress.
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
        SerialTerminal terminal = new SerialTerminal(dialog.jLabelInfo);
        terminal.run();
        if (terminal.link != null) {
            new UploadFirmware().upload(terminal.link, dialog, dialog.jLabelInfo);
        }
        dialog.jButtonUpload.setEnabled(true);
    }
}
