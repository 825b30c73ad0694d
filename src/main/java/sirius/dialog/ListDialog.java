package sirius.dialog;

import java.util.List;

/** Names of a list of files (the sound list of QSound) */
public class ListDialog {
	private FileListModel model;

	public ListDialog(List files, boolean fullPath) {
		model = new FileListModel(files, fullPath);
	}

	public String[] getItems() {
		String[] items = new String[model.getSize()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) model.getElementAt(i);
		}
		return items;
	}
}
