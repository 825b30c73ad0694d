/*
 * Menu action that passes its editor to the static JChartAVSEdit.saveText and does not read the
 * event's contents.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveTxtMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   SaveTxtMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JChartAVSEdit.saveText(edit);
   }

}
