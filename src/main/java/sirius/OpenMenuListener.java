/*
 * Menu action that passes its editor to the static JChartAVSEdit.openWithChooser and ignores the
 * event's contents.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   OpenMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JChartAVSEdit.openWithChooser(edit);
   }

}
