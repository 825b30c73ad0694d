/*
 * Action that calls createPlot on its editor, exactly as the new-plot menu action does.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewSessionListener implements ActionListener {

   private JChartAVSEdit edit;

   NewSessionListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.createPlot();
   }

}
