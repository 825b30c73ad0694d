/*
 * Builds the main window: two centred buttons and an etched status label along the bottom, in a
 * fixed 360 by 160 frame. It adds no listeners, so the public buttons and label are wired and
 * updated from outside.
 */
package netbeans.sirius.frame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import sirius.AppState;

/**
 * Main window of the biofeedback client: Login, Exit and the status line.
 */
public class BfForm extends JFrame {

	public JButton jButton1;
	public JButton jButton2;
	public JLabel jLabel1;

	public BfForm() {
		initComponents();
	}

	private void initComponents() {
		jButton1 = new JButton(AppState.getResources().translate("Login"));
		// The second button gets no text here.
		jButton2 = new JButton();
		jLabel1 = new JLabel(" ");
		jLabel1.setBorder(BorderFactory.createEtchedBorder());

		// Clicking the close box does nothing by itself, so closing depends on a window listener
		// registered elsewhere.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 30));
		buttons.add(jButton1);
		buttons.add(jButton2);
		getContentPane().add(buttons, BorderLayout.CENTER);
		getContentPane().add(jLabel1, BorderLayout.SOUTH);
		setSize(360, 160);
	}
}
