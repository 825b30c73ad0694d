/*
 * Keeps AppState.isca and the isca config entry in step with the polarity check box, but inverted.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sirius.AppState;

final class IscaToggleListener implements ActionListener {

   private RealTimeControl control;

   IscaToggleListener(RealTimeControl control) {
      super();
      this.control = control;
   }

   public final void actionPerformed(ActionEvent e) {
      // A checked box sets isca to false and stores "0"; an unchecked box sets it to true and
      // stores "1".
      if (control.polarityCheckBox.isSelected()) {
         AppState.isca = false;
         AppState.config.setProperty("isca", "0");
      } else {
         AppState.isca = true;
         AppState.config.setProperty("isca", "1");
      }
   }

}
