/*
 * Menu action that calls showSoundsDialog on the editor it was built with, ignoring the event's
 * contents.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StimSoundMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   StimSoundMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.showSoundsDialog();
   }

}
