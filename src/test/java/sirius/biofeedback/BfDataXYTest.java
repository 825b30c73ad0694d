/*
 * Loads a two-point .avs session and checks the exported text: the count line first, then one line
 * per point, with the first point's zero third field written as 133171 and the second point's line
 * kept as it was.
 */
package sirius.biofeedback;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class BfDataXYTest {

	/** BfDataXY.main's job: an .avs session exported in the server's text format. */
	@Test
	public void exportsLoadedSession() throws Exception {
		File avs = File.createTempFile("session", ".avs");
		File txt = File.createTempFile("session", ".txt");
		Files.write(avs.toPath(), "2\n0.0;10.0;0;100.0;90.0;0\n600.0;8.0;133172;80.0;70.0;1\n".getBytes("UTF-8"));
		BfDataXY data = new BfDataXY();
		data.load(avs);
		data.exportTo(txt.getPath());
		assertEquals(Arrays.asList("2", "0.0;10.0;133171;100.0;90.0;0", "600.0;8.0;133172;80.0;70.0;1"),
				Files.readAllLines(txt.toPath()));
	}
}
