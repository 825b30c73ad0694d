/*
 * Menu action that hands its editor to the static JChartAVSEdit.generatePlot and does not read the
 * event itself.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   GenerateMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JChartAVSEdit.generatePlot(edit);
   }

}
