/*
 * Builds the sound market dialog: a local sound list on the left, a server list on the right,
 * Download and Delete buttons between them, a download label and progress bar below, and OK at the
 * bottom. The constructor lays out the components, then attaches one SoundMarketListener to the
 * three buttons, which calls download, delete or ok on the controller. The lists, label and
 * progress bar start empty and are public, so outside code fills them.
 */
package netbeans.sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import sirius.AppState;

/**
 * The sound market: the background sounds on this computer and on the server, download (with
 * progress and cancel) and delete; the buttons call the controller (InterfaceSoundMarket).
 */
public class SoundMarket extends JDialog {

	public JList jListMyPC;
	public JList jListServer;
	public JLabel jLabelDownloadInfo;
	public JProgressBar jProgressBar1;
	public JButton jButtonDownload;
	public JButton jButtonDelete;
	public JButton jButtonOK;

	public SoundMarket(Frame parent, boolean modal, InterfaceSoundMarket ctrl) {
		super(parent, modal);
		initComponents();
		SoundMarketListener listener = new SoundMarketListener(this, ctrl);
		jButtonDownload.addActionListener(listener);
		jButtonDelete.addActionListener(listener);
		jButtonOK.addActionListener(listener);
	}

	private void initComponents() {
		jListMyPC = new JList();
		jListServer = new JList();
		// The single space gives the label the height of one line of text before any download
		// message is set.
		jLabelDownloadInfo = new JLabel(" ");
		jProgressBar1 = new JProgressBar();
		// With string painting on and no string set, the bar shows its percentage of completion.
		jProgressBar1.setStringPainted(true);
		// The arrows follow the layout: Download points left toward the local list, Delete points
		// right toward the server list.
		jButtonDownload = new JButton("<< " + AppState.getResources().translate("Download"));
		jButtonDelete = new JButton(AppState.getResources().translate("Delete") + " >>");
		jButtonOK = new JButton(AppState.getResources().translate("OK"));

		JPanel local = new JPanel(new BorderLayout(4, 4));
		local.add(new JLabel(AppState.getResources().translate("MyPC")), BorderLayout.NORTH);
		local.add(new JScrollPane(jListMyPC), BorderLayout.CENTER);
		// Both list panels get the same 220 by 240 preferred size, so the side columns match.
		local.setPreferredSize(new Dimension(220, 240));
		JPanel server = new JPanel(new BorderLayout(4, 4));
		server.add(new JLabel(AppState.getResources().translate("Server")), BorderLayout.NORTH);
		server.add(new JScrollPane(jListServer), BorderLayout.CENTER);
		server.setPreferredSize(new Dimension(220, 240));
		JPanel middle = new JPanel(new GridLayout(0, 1, 4, 8));
		middle.add(jButtonDownload);
		middle.add(jButtonDelete);
		// Placed in the north of a BorderLayout, the button column keeps its preferred height at
		// the top instead of stretching to the full centre height.
		JPanel middleTop = new JPanel(new BorderLayout());
		middleTop.add(middle, BorderLayout.NORTH);

		JPanel center = new JPanel(new BorderLayout(8, 8));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		center.add(local, BorderLayout.WEST);
		center.add(middleTop, BorderLayout.CENTER);
		center.add(server, BorderLayout.EAST);
		// The info label sits above the progress bar, in two equal grid rows.
		JPanel progress = new JPanel(new GridLayout(0, 1, 4, 4));
		progress.add(jLabelDownloadInfo);
		progress.add(jProgressBar1);
		center.add(progress, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonOK);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
