/*
 * Builds the proxy dialog with host and port fields and OK and Cancel buttons, all with texts
 * translated through AppState's resources. The constructor lays out the components first, then
 * attaches one BFProxyListener to both buttons, which calls the controller's ok or cancel. Both
 * fields are left empty here and are public, so outside code reads and fills the host and port.
 */
package netbeans.sirius.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sirius.AppState;

/**
 * Proxy settings (host and port) of the biofeedback client.
 */
public class BFProxy extends JDialog {

	public JTextField jTextFieldAddress;
	public JTextField jTextFieldPort;
	public JButton jButtonOK;
	public JButton jButtonCancel;

	public BFProxy(Frame parent, boolean modal, InterfaceBFProxy ctrl) {
		super(parent, modal);
		initComponents();
		BFProxyListener listener = new BFProxyListener(this, ctrl);
		jButtonOK.addActionListener(listener);
		jButtonCancel.addActionListener(listener);
	}

	private void initComponents() {
		setTitle(AppState.getResources().translate("Proxy"));
		jTextFieldAddress = new JTextField(16);
		// The six columns set only the preferred width; they do not limit how many characters can
		// be typed.
		jTextFieldPort = new JTextField(6);
		jButtonOK = new JButton(AppState.getResources().translate("OK"));
		jButtonCancel = new JButton(AppState.getResources().translate("Cancel"));

		// A two-column grid with zero rows holds the translated label on the left and its field on
		// the right.
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		fields.add(new JLabel(AppState.getResources().translate("ProxyHost")));
		fields.add(jTextFieldAddress);
		fields.add(new JLabel(AppState.getResources().translate("ProxyPort")));
		fields.add(jTextFieldPort);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonOK);
		buttons.add(jButtonCancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
