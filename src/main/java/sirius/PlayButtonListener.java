/*
 * Button action that passes its editor to the static JChartAVSEdit.playPlot, the same call the
 * play menu action makes.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayButtonListener implements ActionListener {

   private JChartAVSEdit edit;

   PlayButtonListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JChartAVSEdit.playPlot(edit);
   }

}
