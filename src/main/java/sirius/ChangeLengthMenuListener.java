/*
 * When its menu item fires, calls showSizeDialog on the editor passed to the constructor.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChangeLengthMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   ChangeLengthMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.showSizeDialog();
   }

}
