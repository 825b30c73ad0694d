/*
 * Passes each action event to RealTimeControl's exitActionPerformed, so its source triggers that
 * control's exit handling.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ControlEventListener implements ActionListener {

   private RealTimeControl control;

   ControlEventListener(RealTimeControl control) {
      super();
      this.control = control;
   }

   public final void actionPerformed(ActionEvent e) {
      control.exitActionPerformed(e);
   }

}
