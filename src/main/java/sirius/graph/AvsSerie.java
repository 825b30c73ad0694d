package sirius.graph;

/** One frequency series as the PCMM module stores it: time steps and flash periods in module ticks */
public class AvsSerie {
	public int count;
	public int[] times;
	public int[] values;
}
