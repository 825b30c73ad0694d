/*
 * Menu action that calls the static JChartAVSEdit.save with its editor and true, where the plain
 * save action passes false.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveAsMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   SaveAsMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JChartAVSEdit.save(edit, true);
   }

}
