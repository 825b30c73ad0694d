/*
 * Builds a modal firmware-upload dialog whose label and button exist only after initComponents
 * runs, because the constructor only sets the owner and modality. A caller must therefore call
 * initComponents before showing it. The button hands the work to UploadFirmwareListener, which
 * reads jLabelInfo and jButtonUpload through these public fields.
 */
package sirius.dialog;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import sirius.AppState;

/**
 * Firmware upload of the PCMM module: the button finds the module and uploads, the label shows
 * the search and then counts the records sent.
 */
public class UploadFirmwareDialog extends javax.swing.JDialog {

    public JLabel jLabelInfo;
    public JButton jButtonUpload;

    public UploadFirmwareDialog(Frame parent) {
        super(parent, true);
    }

    public void initComponents() {
        jLabelInfo = new JLabel();
        jButtonUpload = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(AppState.getResources().translate("UploadFirmware"));

        // A single space instead of empty text gives the label one line of height in the layout
        // before any progress text arrives.
        jLabelInfo.setText(" ");

        jButtonUpload.setText(AppState.getResources().translate("Upload"));
        jButtonUpload.addActionListener(new UploadFirmwareListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The label starts at 300 pixels wide and may stretch without limit, so longer progress
        // messages have room.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(jLabelInfo, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
            .addComponent(jButtonUpload));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(jLabelInfo)
            .addComponent(jButtonUpload));
    }
}
