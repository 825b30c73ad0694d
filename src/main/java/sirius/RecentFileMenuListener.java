/*
 * Menu action holding one file path fixed at construction; each event passes that same path to the
 * editor's openFile.
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecentFileMenuListener implements ActionListener {

   private JChartAVSEdit edit;
   private String path;

   RecentFileMenuListener(JChartAVSEdit edit, String path) {
      super();
      this.edit = edit;
      this.path = path;
   }

   public final void actionPerformed(ActionEvent e) {
      edit.openFile(path);
   }

}
