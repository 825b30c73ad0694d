/*
 * Menu action that calls the static JChartAVSEdit.save with its editor and false; the save-as
 * action passes true instead.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   SaveMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JChartAVSEdit.save(edit, false);
   }

}
