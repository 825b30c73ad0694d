package sirius.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sirius.AppState;
import sirius.tools.Log;

/**
 * List of background sounds: the local bg.xml or the server's list. Each "song" element (attributes
 * "id" and "size") has a "file" child (text: the file name, attribute "dir": its folder) and "name"
 * children (attributes "lang" and "name"). With noneRow the first row stands for no background.
 */
public class SongListModel extends AbstractListModel {

	private Document doc;
	private File file = null; // only the local list has a file
	private boolean noneRow;
	private List songs = new ArrayList();
	private SongListModel otherList;

	public SongListModel(String fileName, boolean noneRow) {
		this.file = new File(fileName);
		this.noneRow = noneRow;
		load();
	}

	public SongListModel(Document doc, boolean noneRow) {
		this.doc = doc == null ? emptyDocument() : doc;
		this.noneRow = noneRow;
		collect();
	}

	/** Reads the list file again. */
	public final void load() {
		if (file == null) {
			return;
		}
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception ex) {
			Log.logger.log(Level.WARNING, "cannot read " + file + ": " + ex);
			doc = emptyDocument();
		}
		collect();
	}

	private static Document emptyDocument() {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			d.appendChild(d.createElement("songs"));
			return d;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private void collect() {
		songs.clear();
		NodeList nodes = doc.getElementsByTagName("song");
		for (int i = 0; i < nodes.getLength(); i++) {
			songs.add(nodes.item(i));
		}
		fireContentsChanged(this, 0, getSize());
	}

	public int getSize() {
		return songs.size() + (noneRow ? 1 : 0);
	}

	/** The row's name in the current language, or the first name given. */
	public Object getElementAt(int row) {
		if (noneRow && row == 0) {
			return AppState.getResources().translate("NoBackground");
		}
		if (row < 0 || row >= getSize()) {
			return null;
		}
		NodeList names = ((Element) songs.get(noneRow ? row - 1 : row)).getElementsByTagName("name");
		for (int i = 0; i < names.getLength(); i++) {
			if (((Element) names.item(i)).getAttribute("lang").equals(AppState.locale)) {
				return ((Element) names.item(i)).getAttribute("name");
			}
		}
		return names.getLength() > 0 ? ((Element) names.item(0)).getAttribute("name") : getKey(noneRow ? row - 1 : row);
	}

	public final Element getElement(int index) {
		return (Element) songs.get(index);
	}

	private Element getFile(int index) {
		return (Element) getElement(index).getElementsByTagName("file").item(0);
	}

	/** The file name the server serves. */
	public final String getKey(int index) {
		return getFile(index).getTextContent().trim();
	}

	/** The sound file under its folder. */
	public final String getSound(int index) {
		return new File(getFile(index).getAttribute("dir"), getKey(index)).getPath();
	}

	public final int getFileSize(int index) {
		String size = getElement(index).getAttribute("size");
		return size.length() > 0 ? Integer.parseInt(size) : 0;
	}

	/** The id of the row's sound, 0 for the no background row (or no row selected). */
	public final int getSoundId(int row) {
		if (noneRow && row <= 0) {
			return 0;
		}
		String id = getElement(noneRow ? row - 1 : row).getAttribute("id");
		return id.length() > 0 ? Integer.parseInt(id) : 0;
	}

	public final void setOtherList(SongListModel other) {
		otherList = other;
	}

	/** Moves the song at index into the other list; the local list is written back. */
	public final void moveItem(Element song, int index) {
		Log.logger.log(Level.INFO, "move " + index + ": " + song.getAttribute("id"));
		songs.remove(song);
		song.getParentNode().removeChild(song);
		otherList.add(song);
		fireContentsChanged(this, 0, getSize());
		save();
		otherList.save();
	}

	private void add(Element song) {
		Element copy = (Element) doc.importNode(song, true);
		doc.getDocumentElement().appendChild(copy);
		songs.add(copy);
		fireContentsChanged(this, 0, getSize());
	}

	private void save() {
		if (file == null) {
			return;
		}
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception ex) {
			Log.logger.log(Level.WARNING, "cannot write " + file + ": " + ex);
		}
	}
}
