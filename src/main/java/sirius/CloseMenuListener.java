/*
 * Answers its menu item by calling the editor's showSessionPanel, and does nothing else.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   CloseMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.showSessionPanel();
   }

}
