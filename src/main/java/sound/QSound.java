/*
 * Holds one sound setting (note, octave, mode, modulation, source, depth, on flag and list entry)
 * and packs it into one int and back. pack writes the fields into fixed bit ranges, the int
 * constructor reads them back, and the static description decodes the same layout into a readable
 * label from the shared name arrays. The static frequencies table is built on the first
 * construction and shared by every instance. modulationGain turns depth into an amplitude factor.
 */
package sound;

import java.util.logging.Level;

import sirius.dialog.ListDialog;
import sirius.tools.Log;
import sirius.AppState;

public class QSound {

	public static String[] noteNames =
			{ "c", "cis", "d", "dis", "e", "f", "fis", "g", "gis", "a", "ais", "h"};

	public static String[] levelNames =
			{ "1", "2", "3", "4", "5" };

	public static String[] modeNames =
			{ AppState.getResources().getString("Silent"), AppState.getResources().getString("Tone"), AppState.getResources().getString("music")};
	/**
	 * Replaces modeNames with a copy of the given names; description looks modes up by index in
	 * this array.
	 */
	public static void setModeNames( String ... sn){
		modeNames = new String[sn.length];
		for (int i = 0; i < sn.length; i++) {
			modeNames[i] = sn[i];
		}
	}

	public static String[] modulationNames =
			{ "AM"};
	public static String[] listNames = new ListDialog(AppState.openFiles, false).getItems();
	public static String[] depthLabels = {"0", "0.2", "0.4", "0.6", "0.8", "1"};

	/**
	 * Indexed by depth and holds the same six values as depthLabels, so depth 4 means 0.8.
	 */
	private static double[] amplitudeSteps = {0, 0.2, 0.4, 0.6, 0.8, 1};

	public static String[] sourceNames = {"Modulation", "Binaural", "Nothing"};
	public static String[] noiseNames = {"Noise"};

	private int memento = 0;
	private int octave = 0;
	private int note = 0;
	private int mode = 0;
	private int modulation = 0;
	private int source = 0;
	private int depth = 0;
	private int on = 0;
	private int order = 0;
	private int list = 0;
	/**
	 * Twelve semitone frequencies, indexed 0 to 11 like noteNames; null until the first QSound is
	 * constructed.
	 */
	public static double[] frequencies;

	public QSound(int octave, int note, int mode, int modulation, int order, int on, int binaural) {
		initFrequencies();
		this.octave = octave;
		this.note = note;
		this.mode = 1;
		this.modulation = modulation;
		this.depth = 4;
		this.on = on;
		this.list = 0;
	}

	private static void initFrequencies() {
		if (frequencies == null) {
			frequencies = new double[12];
			for (int i = 0; i < frequencies.length; i++) {
				// Index 9 gives an exponent of -24/12 = -2, so 440 / 4 = 110 Hz; each index step
				// up multiplies by 2^(1/12).
				frequencies[i] = 440.0 * Math.pow(2, -(33 - i) / 12.0);
			}
		}
	}

	public final double modulationGain(double t) {
		double uc;
		if (t < 0) {
			Log.logger.log(Level.INFO, "Zapornej cas:" + t);
		}
		// sin(t)/2 + 0.5 lies in [0, 1], so the gain runs from 1 - step to 1. With depth 4 (0.8)
		// it is 0.2 at sin(t) = 1 and 1 at sin(t) = -1. A negative t is only logged.
		uc = 1.0 - amplitudeSteps[depth] * (Math.sin(t) / 2 + 0.5);
		return uc;
	}

	public static double sine(double t) {
		return Math.sin(t);
	}


	public static void main(String[] argv) {
		new QSound(1);
		Log.logger.log(Level.INFO, "mnoo " + 3 * 8 * 2);
	}

	public final int pack() {
		// Bits: note 0-3, octave 4-7, on 8, depth 9-12, modulation 13-14, source 15-16, mode
		// 17-20, list from 21. The parts are added, so a value wider than its range spills into
		// the next field. Example: mode 1, depth 4, on 1, octave 3, note 9 give 131072 + 2048 +
		// 256 + 48 + 9 = 133433. order is not stored.
		memento =  (list << 21)
				+  (mode << 17)
				+ (source << 15)
				+ (modulation << 13)
				+(depth << 9)
				+ (on << 8)
				+ (octave << 4)
				+ (note);
		return memento;
	}

	public QSound(int memento0) {
		initFrequencies();
		memento = memento0;
		list = memento >> 21;
		list = list & 0xff;
		mode = memento >> 17;
		mode = mode & 0xf; //4 bity
		source = memento >> 15;
		source = source & 3;
		modulation = memento >> 13;
		modulation = modulation & 3; //2 bity
		depth = memento >> 9;
		depth = depth & 0xf; //4 bity
		on = memento >> 8;
		on = on & 1; //1 bit
		octave = memento >> 4;
		octave = octave & 0xf; //4 bity
		note = memento & 0xf; //4 bity
		memento = memento0;
	}


	public final int getDepth() {
		return depth;
	}

	public final void setDepth(int depth) {
		this.depth = depth;
	}


	public final int getNote() {
		return note;
	}

	public final void setNote(int note) {
		this.note = note;
	}

	public final int getOctave() {
		return octave;
	}

	public final void setOctave(int octave) {
		this.octave = octave;
	}

	public final int getModulation() {
		return modulation;
	}

	public final void setModulation(int modulation) {
		this.modulation = modulation;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public static String description(int memento){
		int list = memento >> 21;
		list = list & 0xff;
		int mode = memento >> 17;
		mode = mode & 7; //3 bity
		int source = memento >> 15;
		source = source & 3;
		int modulation = memento >> 13;
		modulation = modulation & 3; //2 bity
		int depth = memento >> 9;
		depth = depth & 0xf; //4 bity
		int octave = memento >> 4;
		octave = octave & 0xf; //4 bity
		int note = memento & 0xf; //4 bity

		// listNames is reloaded from the open files on every call, so a list index refers to the
		// current file list.
		listNames = new ListDialog(AppState.openFiles, false).getItems();
		Log.logger.log(Level.INFO, "list:" +  AppState.openFiles);
		// A mode without a name (3 with the default names) is shown by its number.
		String sZvuk = modeNames.length > mode ? modeNames[mode] : "" + mode;
		if (mode == 3 || mode == 1){
			if (mode == 1){
				sZvuk += ", " + noteNames[note] + octave;
			}
			sZvuk += ", " + sourceNames[source];
			if (source == 0){
				sZvuk += ", " + modulationNames[modulation];
				sZvuk += ", " + depthLabels[depth];
			}
		} else if (mode == 2 && listNames.length > list){
			sZvuk += ", " + listNames[list];
		}

		return sZvuk;
	}

	public final int getExtra() {
		return order;
	}

	public final void setExtra(int value) {
		order = value;
	}

	public final int getSource() {
		return source;
	}

	public final void setSource(int channel) {
		source = channel;
	}

	public final int getList() {
		return list;
	}

	public final void setList(int value) {
		list = value;
	}
	
}
