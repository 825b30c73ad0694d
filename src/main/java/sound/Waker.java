/*
 * Background thread that sends flash times from a PlayStimThread's flashTab to the serial terminal
 * and polls the terminal for AD readings and its clock. run calls softReset first, then loops
 * every 50 ms until stillAlive is cleared. On each pass it waits while paused, rescales the
 * pending level when the volume changed and sends up to 45 queued flashes. Every 500 ms it also
 * polls the terminal and writes the resistance and clock offset back into the PlayStimThread.
 * Progress is shared through flashTab's sendIndex and sampleTotal, which this thread advances
 * toward totalWritten.
 */
package sound;

import java.io.IOException;
import java.util.logging.Level;

import pcmm.PcmmRequest;
import pcmm.SerialTerminal;

import sirius.tools.Log;
import sirius.AppState;

public final class Waker extends java.lang.Thread {
	private PlayStimThread stimThread;
	/**
	 * Cleared by requestStop, or by softReset when the terminal is not connected; it is volatile
	 * because another thread may clear it.
	 */
	private volatile boolean stillAlive = true;
	private boolean fShouldPoll = true;
	/**
	 * Compared with System.currentTimeMillis, so it holds milliseconds.
	 */
	private double flNextPollTime = 0;			// time of the next poll
	private boolean fHasPCMM = false;
	private int nPollIntervalMs = 500;

	/**
	 * Set by setPaused from another thread; run spins in 10 ms sleeps while it is true.
	 */
	private volatile boolean fPaused = false;
	private int nPollCount;
	private double flOffset = 0;

	private long llNextDumpTime = 0;
	private long nDumpIntervalMs = 10000;
	private double flScale = 1;

	private int nAmplitudeOkCount = 0;
	private int nAmplitudeErrorCount = 0;

	public Waker(PlayStimThread stimThread) {
		this.stimThread = stimThread;
	}

	/**
	 * When the terminal is not connected, returns false and leaves stillAlive false, so run's loop
	 * ends at once. Otherwise it restarts sending from sendIndex 0, raises the terminal priority
	 * and sends 's'. It then sends up to 45 pending flashes as pairs of timed values 0.01 apart,
	 * flushing the writer after each pair.
	 */
	private boolean softReset() {
		stillAlive = false;
		flOffset = 0;

		if (!PlayStimThread.terminal.isConnected()) {
			return false;
		}
		stillAlive = true;
		flNextPollTime = 0;
		if (stimThread.flashTab == null) {
			Log.logger.log(Level.WARNING, "flashTab == null");
		}
		stimThread.flashTab.sendIndex = 0;
		PlayStimThread.terminal.setPriority(Thread.MAX_PRIORITY);
		PlayStimThread.terminal.sendChar('s');
		for (int nSent = 0; nSent < 45 && stimThread.flashTab.sampleTotal < stimThread.flashTab.totalWritten; nSent++) {
			if (AppState.isca){
				PlayStimThread.terminal.sendTimedValue(stimThread.flashTab.samples[stimThread.flashTab.sendIndex], false);
				PlayStimThread.terminal.sendTimedValue(stimThread.flashTab.samples[stimThread.flashTab.sendIndex] + 0.01, true);
			} else {
				PlayStimThread.terminal.sendTimedValue(stimThread.flashTab.samples[stimThread.flashTab.sendIndex], true);
				PlayStimThread.terminal.sendTimedValue(stimThread.flashTab.samples[stimThread.flashTab.sendIndex] + 0.01, false);
			}
			++(stimThread.flashTab.sendIndex);
			++(stimThread.flashTab.sampleTotal);
			// samples is used as a ring; the write index wraps to 0 at its end.
			if (stimThread.flashTab.sendIndex >= stimThread.flashTab.samples.length)
			{
				stimThread.flashTab.sendIndex = 0;
			}

			try {
				PlayStimThread.terminal.link.getWriter().flush();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		fPaused = false;
		return PlayStimThread.terminal.isConnected();
	}

	/**
	 * Works like softReset but skips the connection check and the initial flash burst. It clears
	 * the offset and poll time, rewinds sendIndex and sends the start-init command, and it always
	 * returns true.
	 */
	public final boolean resetState() {
		flOffset = 0;
		flNextPollTime = 0;

		stimThread.flashTab.sendIndex = 0;
		PlayStimThread.terminal.setPriority(Thread.MAX_PRIORITY);
		PlayStimThread.terminal.sendStartInit();
		fPaused = false;

		return true;
	}

	public final void run() {
		PlayStimThread.running = true;
		Log.logger.log(Level.INFO, "START Waker");
		// softReset decides through stillAlive whether the loop runs at all; its return value is
		// not used.
		softReset();

		StringBuffer sbIn;
		StringBuffer sbOut;
		while (stillAlive) {
			if (fPaused) {
				while (fPaused) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				Log.logger.log(Level.INFO, "waker end start");
			}
			if (stimThread.lightEnabled && PlayStimThread.terminal.isConnected()) {
				// Runs only when the volume changed since the last rescale; copying currentVolume
				// into volumeFactor afterwards makes later passes skip this block.
				if (stimThread.currentVolume != stimThread.volumeFactor) {
					double flLevel;
					flLevel = PlayStimThread.terminal.getPendingValue();
					// With glasses the level is stored inverted against 1023, so it is flipped
					// before and after scaling. Example: stored 512, volumeFactor 1, currentVolume 0.5: 511
					// becomes 255.5 and 767 is sent.
					if (AppState.isca) {
						flLevel = 1023 - flLevel;
					}
					double flNewLevel;
					flNewLevel = flLevel / stimThread.volumeFactor;
					flNewLevel *= stimThread.currentVolume;
					if (AppState.isca) {
						flNewLevel = 1023 - flNewLevel;
					}
					PlayStimThread.terminal.setPendingValue((int) flNewLevel);
					PlayStimThread.terminal.sendFocusValue();
					stimThread.volumeFactor = stimThread.currentVolume;
				}

				// Sends at most 45 flashes per pass and stops early once sampleTotal reaches
				// totalWritten. Each flash is two timed values 0.01 apart, and the boolean order
				// is swapped when AppState.isca is set.
				for (int nSent = 0; nSent < 45 && stimThread.flashTab.sampleTotal < stimThread.flashTab.totalWritten; nSent++) {
					double dt = flScale * stimThread.flashTab.samples[stimThread.flashTab.sendIndex];
					double delta = stimThread.flashTab.samples[stimThread.flashTab.sendIndex] - dt;
					// This equals flScale * samples; with flScale 1 the time is sent unchanged.
					double flPcmmTime = stimThread.flashTab.samples[stimThread.flashTab.sendIndex] - delta;
					if (AppState.isca) {
						PlayStimThread.terminal.sendTimedValue(flPcmmTime, false);
						PlayStimThread.terminal.sendTimedValue(flPcmmTime + 0.01, true);
					} else {
						PlayStimThread.terminal.sendTimedValue(flPcmmTime, true);
						PlayStimThread.terminal.sendTimedValue(flPcmmTime + 0.01, false);
					}
					++(stimThread.flashTab.sendIndex);
					++(stimThread.flashTab.sampleTotal);
					if (stimThread.flashTab.sendIndex >= stimThread.flashTab.samples.length)
					{
						stimThread.flashTab.sendIndex = 0;
					}

				}

				// Polls only after at least one flash was written; the time log below reads
				// samples[sendIndex - 1].
				if (fShouldPoll && stimThread.flashTab.sendIndex > 0) {

					long llTime = System.currentTimeMillis();
					// Every 10 s the terminal's text and status buffers are logged and cleared. An
					// empty text buffer also logs the input state and writes '5' to the link.
					if (llNextDumpTime < llTime) {
						llNextDumpTime = llTime + nDumpIntervalMs;
						sbIn = PlayStimThread.terminal.getTextBuffer();
						sbOut = PlayStimThread.terminal.getStatusBuffer();
						Log.logger.log(Level.INFO, "sbIn=" + sbIn + "\nsbOut:" + sbOut);

						if (sbIn.length() == 0) {
							try {
								Log.logger.log(Level.INFO, "isAvalable = " + PlayStimThread.terminal.link.getInput().available() + ", sbIn.length = " + sbIn.length() + ", iswaiting = " + PlayStimThread.terminal.link.checkTimeout());
								PlayStimThread.terminal.link.getWriter().write('5');
							} catch (IOException e) {
								e.printStackTrace();
								Log.logger.log(Level.WARNING, "isAvalable ERROR");
							}
						}

						sbIn.setLength(0);
						sbOut.setLength(0);
					}

					// Polls at most every 500 ms, and only while the link is not waiting for a
					// reply (checkTimeout is false).
					if (flNextPollTime < llTime) {
						flNextPollTime = llTime + nPollIntervalMs;
						if (!PlayStimThread.terminal.link.checkTimeout()) {
							nPollCount++;
							// The reply to the previous AD request is read only if it did not time
							// out; otherwise only the error count grows.
							if (PlayStimThread.terminal.link.getRequest() == PcmmRequest.AD) {
								if (!PlayStimThread.terminal.link.isTimedOut()) {
									Log.logger.log(Level.INFO, "AD receive OK, time = " + PlayStimThread.terminal.link.getElapsed());
									stimThread.adValue = PlayStimThread.terminal.link.getAdValue();
									stimThread.mode = PlayStimThread.terminal.getMode();
									++(nAmplitudeOkCount);
									if (stimThread.adValue == 1023) {
										stimThread.resistanceText = " <107 kohm";
									} else {
										if (stimThread.adValue == 0) {
											stimThread.resistance = 0.0;
										}
										else {
											// Example: adValue 512 gives 512/1023*1.1 ≈ 0.5505;
											// 5/0.5505*33 ≈ 299.7; minus 43 gives ≈ 256.7 kohm.
											stimThread.resistance = 5.0 / ((stimThread.adValue / 1023.0) * 1.1) * 33.0 - 43.0;

										}
										stimThread.resistanceText = stimThread.resistance + " kohm";
									}
									// Switches the terminal mode with a gap between thresholds:
									// below 50 moves mode 0 to 1, above 300 moves mode 1 to 0, and
									// values in between change nothing.
									if (stimThread.adValue < 50 && PlayStimThread.terminal.getMode() == 0){
										PlayStimThread.terminal.setMode( (short) 1);
									}
									if (stimThread.adValue > 300 && PlayStimThread.terminal.getMode() == 1){
										PlayStimThread.terminal.setMode( (short) 0);
									}


								} else {
									++(nAmplitudeErrorCount);
								}
							}
							// Allows about 50 sleeps of 1 ms for the time reply. If the wait runs
							// out, the labelled break skips the log and leaves maxIter below zero,
							// so no new AD request is started. On odd polls maxIter stays 50.
							int maxIter = 50;
							// the PCMM time is requested on every second poll
							timeRequest:
							if (nPollCount % 2 == 0) {
								PlayStimThread.terminal.sendTimeCommand();
								do {
									if (maxIter-- <= 0) {
										break timeRequest;
									}
									try {
										sleep(1);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} while (PlayStimThread.terminal.link.checkTimeout() || PlayStimThread.terminal.link.isTimedOut());
								Log.logger.log(Level.INFO, "TIME receive OK, time = " + PlayStimThread.terminal.link.getElapsed());
								double tSoundcard = PlayStimThread.terminal.link.getTimeValue() / SerialTerminal.timeScale;

								// System time in seconds since lastStartTime, compared with the
								// terminal clock; a difference over 0.05 s is logged.
								double systemTs = ((double) -stimThread.lastStartTime + llTime) / 1000.0;
								// Positive when the terminal clock is ahead of system time since
								// lastStartTime; the value is stored in the PlayStimThread.
								stimThread.timeOffset = tSoundcard - systemTs;
								if (Math.abs(stimThread.timeOffset) > 0.05){
									Log.logger.log(Level.INFO, new StringBuilder().append("correct Time:").append(flOffset).toString());
								}

								Log.logger.log(Level.INFO,
										"\n flash:" +
										stimThread.flashTab.samples[stimThread.flashTab.sendIndex - 1] * stimThread.timeOffset +
										" systemTime:" + systemTs +
										" soundTime:" + (stimThread.bytesRead - stimThread.bufferSize + stimThread.bufferAvailable) / 176400.0 +
										" pcmmTime:" + tSoundcard +
										" delta:" + stimThread.timeOffset +
										" myFlashCounter:" + stimThread.flashTab.sampleTotal +
										" flashCounter:" + stimThread.flashTab.totalWritten +
										" iMyFlash:" + stimThread.flashTab.sendIndex
								);
							}
							// Starts the next AD request and sends the glasses mode; a later poll
							// reads the reply through the AD check above.
							if (maxIter > 0) {
								PlayStimThread.terminal.link.startRequest(PcmmRequest.AD);
								PlayStimThread.terminal.sendGlassesMode();
								Log.logger.log(Level.INFO, "send receive AD");
							}
							else {
								Log.logger.log(Level.INFO, "Error while receiving time; maxIter" + maxIter + ", isReadError = " + PlayStimThread.terminal.link.isTimedOut());
							}

						}
					}
				}

			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		}
		Log.logger.log(Level.INFO, "STOP Waker");

		sbIn = PlayStimThread.terminal.getTextBuffer();
		sbOut = PlayStimThread.terminal.getStatusBuffer();
		if (sbIn.length() > 0 || sbOut.length() > 0) {

			Log.logger.log(Level.INFO, "sbIn=" + sbIn + "\nsbOut:" + sbOut);
			sbIn.setLength(0);
			sbOut.setLength(0);
		}
		PlayStimThread.running = false;
		// Flushes the link and logs the AD counts only when light output was enabled and the
		// terminal is still connected.
		if (stimThread.lightEnabled && PlayStimThread.terminal.isConnected()) {
			Log.logger.log(Level.INFO, "start pcmm.close");

			try {
				PlayStimThread.terminal.link.getWriter().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.logger.log(Level.INFO, "end pcmm.close");
			Log.logger.log(Level.INFO, "PCMM statistics:\nadOK = " + nAmplitudeOkCount + "\nadError = " + nAmplitudeErrorCount);
		}
	}

	/**
	 * The loop sees the flag after its current pass, within about one 50 ms sleep. While paused,
	 * the inner spin checks only fPaused, so the stop takes effect after unpausing.
	 */
	public final void requestStop() {
		stillAlive = false;
	}

	public final void setPaused(boolean fPause) {
		fPaused = fPause;
	}

}
