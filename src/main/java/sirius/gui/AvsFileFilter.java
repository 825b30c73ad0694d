/*
 * Lets a file chooser list folders, for navigation, and files ending in .avs in any letter case.
 */
package sirius.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Session files (.avs) and folders */
public class AvsFileFilter extends FileFilter {

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".avs");
	}

	public String getDescription() {
		return "AVS (*.avs)";
	}
}
