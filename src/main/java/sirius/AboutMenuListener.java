/*
 * Shows an information box with the application name and version, titled with the translated About
 * and placed over the editor window.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class AboutMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   AboutMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JOptionPane.showMessageDialog(edit, AppState.getAppName() + " " + AppState.version, edit.translator.translate("About"), JOptionPane.INFORMATION_MESSAGE);
   }

}
