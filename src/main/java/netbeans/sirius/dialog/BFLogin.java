/*
 * Builds the login dialog and routes its four buttons to a controller. The constructor first lays
 * out the components in initComponents. It then puts one shared BFLoginListener on Login, Test,
 * Proxy and Cancel, and that listener tells the buttons apart by event source. Apart from Proxy,
 * every label, the checkbox and the buttons are created without text, so any text has to be set
 * through the public fields.
 */
package netbeans.sirius.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import sirius.AppState;

/**
 * Login dialog of the biofeedback client; its buttons call the controller (InterfaceBFLogin).
 */
public class BFLogin extends JDialog {

	public JLabel jLabelLogin;
	public JLabel jLabelPassword;
	public JLabel jLabelConnectionInfo;
	public JLabel jLabelConnecting;
	public JLabel jLabelSettingsName;
	public JTextField jTextFieldLogin;
	public JPasswordField jPasswordField;
	public JCheckBox jCheckBoxRemember;
	public JButton jButtonTest;
	public JButton jButtonCancel;
	public JButton jButtonLogin;
	public JButton jButtonProxy;

	public BFLogin(Frame parent, boolean modal, InterfaceBFLogin ctrl) {
		super(parent, modal);
		initComponents();
		// The listener is created after initComponents because it reads the button fields, which
		// are null until then.
		BFLoginListener listener = new BFLoginListener(this, ctrl);
		jButtonLogin.addActionListener(listener);
		jButtonTest.addActionListener(listener);
		jButtonProxy.addActionListener(listener);
		jButtonCancel.addActionListener(listener);
		// Enter pressed in the login or password field fires Login.
		getRootPane().setDefaultButton(jButtonLogin);
	}

	private void initComponents() {
		jLabelLogin = new JLabel();
		jLabelPassword = new JLabel();
		jLabelConnectionInfo = new JLabel();
		jLabelConnecting = new JLabel();
		// A JLabel paints its background only when opaque, so this lets a background colour set on
		// the connecting label show.
		jLabelConnecting.setOpaque(true);
		jLabelSettingsName = new JLabel();
		jTextFieldLogin = new JTextField(16);
		jPasswordField = new JPasswordField(16);
		jCheckBoxRemember = new JCheckBox();
		jButtonTest = new JButton();
		jButtonCancel = new JButton();
		jButtonLogin = new JButton();
		jButtonProxy = new JButton(AppState.getResources().translate("Proxy"));

		// Zero rows and two columns give as many rows as needed, filled left to right, so the
		// order of the add calls pairs each label with its field.
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		fields.add(jLabelLogin);
		fields.add(jTextFieldLogin);
		fields.add(jLabelPassword);
		fields.add(jPasswordField);
		// An empty cell keeps the checkbox in the right-hand column.
		fields.add(new JLabel());
		fields.add(jCheckBoxRemember);
		fields.add(jLabelSettingsName);
		// Proxy and Test share one grid cell, next to the settings label.
		JPanel settings = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		settings.add(jButtonProxy);
		settings.add(jButtonTest);
		fields.add(settings);
		// A filler cell puts the connection info in the right column of the last row.
		fields.add(new JLabel());
		fields.add(jLabelConnectionInfo);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonLogin);
		buttons.add(jButtonCancel);
		JPanel south = new JPanel(new BorderLayout());
		south.add(jLabelConnecting, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// pack sizes the dialog from its children's preferred sizes, so it must follow all the add
		// calls.
		pack();
	}
}
