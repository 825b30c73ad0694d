/*
 * Edits the caller's sound list in place. Add appends files from a multi-select chooser, Remove
 * drops the selected entries and Close hides the dialog. After every button, including Close, the
 * list view gets a new model built from the current list, so the display and the list stay in
 * step.
 */
package sirius.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sirius.AppState;

/** The sound files that the sound events of list mode pick from (by their index) */
public class SelectListSoundsDialog extends JDialog implements ActionListener {
	public JList jListSounds = new JList();
	public JButton jButtonAdd = new JButton(AppState.getResources().translate("Add"));
	public JButton jButtonRemove = new JButton(AppState.getResources().translate("Remove"));
	public JButton jButtonClose = new JButton(AppState.getResources().translate("Close"));
	private List sounds;

	public SelectListSoundsDialog(Frame owner, boolean modal, List sounds) {
		super(owner, AppState.getResources().translate("StimSound"), modal);
		this.sounds = sounds;
		jListSounds.setModel(new FileListModel(sounds, true));
		JScrollPane scroll = new JScrollPane(jListSounds);
		scroll.setPreferredSize(new Dimension(420, 200));
		JPanel buttons = new JPanel();
		buttons.add(jButtonAdd);
		buttons.add(jButtonRemove);
		buttons.add(jButtonClose);
		jButtonAdd.addActionListener(this);
		jButtonRemove.addActionListener(this);
		jButtonClose.addActionListener(this);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jButtonAdd) {
			JFileChooser chooser = new JFileChooser(AppState.lastPath);
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File[] files = chooser.getSelectedFiles();
				for (int i = 0; i < files.length; i++) {
					// Files already in the list are skipped rather than added again.
					if (!sounds.contains(files[i])) {
						sounds.add(files[i]);
					}
				}
			}
		} else if (e.getSource() == jButtonRemove) {
			int[] selected = jListSounds.getSelectedIndices();
			// Indices are removed from the highest down because each removal shifts later entries;
			// with [a, b, c, d] and [1, 3] selected, this removes d, then b, leaving [a, c].
			// selected[i] is an int, so List.remove by position is the overload called.
			for (int i = selected.length - 1; i >= 0; i--) {
				sounds.remove(selected[i]);
			}
		} else {
			setVisible(false);
		}
		jListSounds.setModel(new FileListModel(sounds, true));
	}
}
