/*
 * Hides the chart panel while the refresh check box is selected and shows it when the box is
 * cleared.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHideListener implements ActionListener {

   private RealTimeControl control;

   ShowHideListener(RealTimeControl control) {
      super();
      this.control = control;
   }

   public final void actionPerformed(ActionEvent e) {
      if (control.refreshCheckBox.isSelected()) {
         control.chartPanel.setVisible(false);
      } else {
         control.chartPanel.setVisible(true);
      }
   }

}
