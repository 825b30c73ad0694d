/*
 * Checks DataXY's three rows of times, values and levels: an example session read and written
 * back, defaults for fields a line leaves out, trimming to a shorter or longer length, and the
 * length of the exported sound stream. Each test works on a fresh DataXY, and loads and saves go
 * through temporary files deleted at exit.
 */
package sirius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DataXYTest {

	/**
	 * Compares counts first, so both sessions hold the same number of points per row and the loops
	 * stay in range; then only the first counts[r] entries of each of the three rows are compared,
	 * times and values with zero tolerance.
	 */
	private static void assertSame(DataXY a, DataXY b) {
		assertArrayEquals(a.counts, b.counts);
		for (int r = 0; r < 3; r++) {
			for (int u = 0; u < a.counts[r]; u++) {
				assertEquals(a.times[r][u], b.times[r][u], 0);
				assertEquals(a.values[r][u], b.values[r][u], 0);
				assertEquals(a.levels[r][u], b.levels[r][u]);
			}
		}
	}

	@Test
	public void exampleLoadsAndSavesBackUnchanged() throws Exception {
		DataXY data = new DataXY();
		data.load(new File("examples/relax25.avs"));
		assertEquals(11, data.counts[0]);
		assertEquals(1500, data.getTotalTime());
		assertEquals(6.0, data.values[0][4], 0);   // frequency
		assertEquals(80.0, data.values[1][4], 0);  // light
		assertEquals(60.0, data.values[2][4], 0);  // sound level
		assertEquals(133161, data.levels[2][4]);   // sound
		assertEquals(11, data.getDataset(0).getItemCount(0));

		File file = File.createTempFile("avs", ".avs");
		file.deleteOnExit();
		data.save(file);
		DataXY again = new DataXY();
		again.load(file);
		assertSame(data, again);
		// The saved file starts with the point count on its own line, the same layout the
		// missing-fields test writes by hand.
		assertEquals("11", Files.readAllLines(file.toPath()).get(0));
	}

	@Test
	public void missingFieldsTakeTheDefaults() throws Exception {
		File file = File.createTempFile("avs", ".avs");
		file.deleteOnExit();
		// Two points with only three fields each; the test expects the light and sound-level rows
		// to be filled with 100 and the sound row with DEFAULT_SOUND.
		Files.write(file.toPath(), "2\n0;8;0\n60;9;0\n".getBytes());
		DataXY data = new DataXY();
		data.load(file);
		assertEquals(2, data.counts[2]);
		assertEquals(DataXY.DEFAULT_SOUND, data.levels[2][1]);
		assertEquals(100, data.values[1][1], 0);
		assertEquals(100, data.values[2][1], 0);
	}

	@Test
	public void trimCutsAndStretchesEveryRow() {
		DataXY data = new DataXY();
		// Two points at 0 and 600 s; with the start at init's 10 and the end set to 20, trimming
		// to 300 s interpolates 10 + 10 × 300/600 = 15.
		data.init(600, 10);
		data.values[0][1] = 20;
		data.trimTo(300);
		assertEquals(2, data.counts[1]);
		assertEquals(300, data.getMaxTime());
		assertEquals(15, data.values[0][1], 1e-9);  // interpolated at the new end
		// Stretching to 900 s appends a third point at 900 that carries the last value, 15, and
		// the default sound.
		data.trimTo(900);
		assertEquals(3, data.counts[0]);
		assertEquals(900, data.times[2][2], 0);
		assertEquals(15, data.values[0][2], 1e-9);
		assertEquals(DataXY.DEFAULT_SOUND, data.levels[2][2]);
	}

	@Test
	public void exportStreamLastsTheSession() {
		DataXY data = new DataXY();
		// 12 s × 44100 frames × 2 words per frame gives 1,058,400.
		data.init(12, 10);
		// 44100 frames of 4 bytes per second, counted in 16-bit words
		assertEquals(12 * 44100 * 2, data.createStream(null, null, false).getLength());
	}
}
