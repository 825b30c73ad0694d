/*
 * Menu action that calls quit on the editor it was built with, the same call the main window's
 * closing handler makes.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   ExitMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.quit();
   }

}
