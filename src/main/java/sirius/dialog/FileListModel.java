package sirius.dialog;

import java.io.File;
import java.util.List;

import javax.swing.AbstractListModel;

/** List model of files: their full paths or only their names */
public class FileListModel extends AbstractListModel {
	private List files;
	private boolean fullPath;

	public FileListModel(List files, boolean fullPath) {
		this.files = files;
		this.fullPath = fullPath;
	}

	public int getSize() {
		return files.size();
	}

	public Object getElementAt(int index) {
		File file = (File) files.get(index);
		return fullPath ? file.getAbsolutePath() : file.getName();
	}
}
