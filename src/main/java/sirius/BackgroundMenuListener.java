/*
 * When its menu item fires, calls showMusicDialog on the editor given to the constructor.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackgroundMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   BackgroundMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.showMusicDialog();
   }

}
