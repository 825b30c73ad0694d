package sirius.biofeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sirius.tools.Log;

/**
 * Sessions offered by the server (list.jsp). Line 0 of the answer is the header, every further
 * line is "file;name". Each entry is a Map with the keys "file" and "name".
 */
public final class ListSessions {

	public List entries = new ArrayList();

	public ListSessions(String[] response) {
		if (response == null) {
			Log.logger.log(Level.WARNING, "no session list");
			return;
		}
		for (int i = 1; i < response.length && response[i] != null; i++) {
			int sep = response[i].indexOf(';');
			if (sep < 0) {
				continue;
			}
			Map entry = new HashMap();
			entry.put("file", response[i].substring(0, sep).trim());
			entry.put("name", response[i].substring(sep + 1).trim());
			entries.add(entry);
		}
		Log.logger.log(Level.INFO, "sessions: " + entries);
	}
}
