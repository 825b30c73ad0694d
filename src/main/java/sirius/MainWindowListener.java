/*
 * Turns the main window's close request into the editor's quit call, so closing the window and the
 * exit menu lead to one path.
 */
package sirius;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowListener extends WindowAdapter {

   private JChartAVSEdit edit;

   MainWindowListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   @Override
   public final void windowClosing(WindowEvent e) {
      edit.quit();
   }

}
