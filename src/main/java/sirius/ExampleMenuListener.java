/*
 * Menu action that forwards every event, whatever its contents, to openExample on the editor given
 * at construction.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExampleMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   ExampleMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.openExample();
   }

}
