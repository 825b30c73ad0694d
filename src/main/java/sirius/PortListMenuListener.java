/*
 * Menu action that shows the text returned by SerialTerminal.listSerialPorts in an information
 * dialog owned by the editor window and titled with the translation of the key "PortList".
 */
package sirius;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import pcmm.SerialTerminal;

final class PortListMenuListener implements ActionListener {

   private JChartAVSEdit edit;

   PortListMenuListener(JChartAVSEdit edit) {
      super();
      this.edit = edit;
   }

   public final void actionPerformed(ActionEvent e) {
      JOptionPane.showMessageDialog(edit, SerialTerminal.listSerialPorts(), edit.translator.translate("PortList"), JOptionPane.INFORMATION_MESSAGE);
   }

}
