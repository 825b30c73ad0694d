/*
 * Dialog combining a file chooser, a list of recently used files and a checkbox, checked by
 * default. Picking a recent entry preselects it in the chooser. Approving the chooser sets
 * accepted and moves the file to the front of the recent list, which the caller owns and which is
 * changed in place.
 */
package sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sirius.AppState;

/** Background music of the session: a recent music file or one chosen anew */
public class SelectListMusicDialog extends JDialog implements ActionListener, ListSelectionListener {
	public JCheckBox useCheckBox = new JCheckBox(AppState.getResources().translate("SoundBackground"), true);
	public JFileChooser selection = new JFileChooser(AppState.lastPath);
	public JList jListRecent = new JList();
	public boolean accepted = false;
	private List recent;

	public SelectListMusicDialog(Frame owner, boolean modal, List recent) {
		super(owner, AppState.getResources().translate("Background"), modal);
		this.recent = recent;
		selection.addActionListener(this);
		jListRecent.addListSelectionListener(this);
		JScrollPane scroll = new JScrollPane(jListRecent);
		scroll.setPreferredSize(new Dimension(200, 120));
		getContentPane().add(useCheckBox, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.SOUTH);
		getContentPane().add(selection, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void setVisible(boolean b) {
		// Each showing starts as not accepted and rebuilds the list from the current recent list,
		// so changes made since the last showing appear.
		if (b) {
			accepted = false;
			jListRecent.setModel(new FileListModel(recent, true));
		}
		super.setVisible(b);
	}

	public void valueChanged(ListSelectionEvent e) {
		int index = jListRecent.getSelectedIndex();
		if (index >= 0) {
			selection.setSelectedFile((File) recent.get(index));
		}
	}

	public void actionPerformed(ActionEvent e) {
		File file = selection.getSelectedFile();
		// The chooser sends APPROVE_SELECTION or CANCEL_SELECTION, and only an approval that comes
		// with a file counts.
		accepted = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()) && file != null;
		if (accepted) {
			// Removing first keeps the list free of duplicates; for example, with [a, b, c],
			// choosing c gives [c, a, b].
			recent.remove(file);
			recent.add(0, file);
		}
		setVisible(false);
	}
}
