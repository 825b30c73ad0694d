package sirius.graph;

import pcmm.SerialTerminal;

public final class ShowAVSSerie {

	private ShowAVSSerie() {
	}

	/** Flash period in module ticks (SerialTerminal.timeScale per second) to Hz */
	public static double toFrequency(int value) {
		return value == 0 ? 0 : SerialTerminal.timeScale / value;
	}
}
