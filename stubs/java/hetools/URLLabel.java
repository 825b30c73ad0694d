// Stand-in for hetools.URLLabel, an outside label class (not served by any registry): a label
// that shows a link and opens its URL in the browser when clicked.
package hetools;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

public class URLLabel extends JLabel {

	private final String url;

	public URLLabel(String text, String url) {
		super("<html><a href=\"" + url + "\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</a></html>");
		this.url = url;
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				open();
			}
		});
	}

	void open() {
		Logger.getLogger("hetools").log(Level.INFO, "open " + url);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch (Exception ex) {
			Logger.getLogger("hetools").log(Level.WARNING, "cannot open " + url + ": " + ex);
		}
	}
}
