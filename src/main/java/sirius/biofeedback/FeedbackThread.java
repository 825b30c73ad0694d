/*
 * Runs the sampling loop of a RealTimeControl session. On each tick it sleeps for the refresh
 * interval and stores the GSR value, mode, elapsed time and channel level in the control's sample
 * array. It then hands blocks of ten samples to the send buffer and refreshes the meter and info
 * text. The loop stops on the time limit, the session length, the end of simulated input or a
 * finished stimulus thread. After that it stops the stimulus, fetches the server result and shows
 * it in a new info window. The control's samples, sampleIndex and counter are changed here
 * directly.
 */
package sirius.biofeedback;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import sirius.AppState;
import sirius.tools.Log;

import sound.PlayStimThread;
import sound.stream.ChannelVolumeControl;
import sound.stream.Describable;
import sound.stream.GenerateSound3;

public final class FeedbackThread extends Thread {

   private RealTimeControl control;

   /**
    * Set when simulated input runs out. Any send pass on the same tick clears it again, so the
    * loop keeps going while there are still samples to send.
    */
   private boolean finished;
   /**
    * Scaled elapsed time at the previous debug tick, used to work out how many stream bytes to
    * drain on the next tick.
    */
   private long lastSampleMs = 0;
   /**
    * Scaled time of the last debug state log, so the state is logged at most once per 10000 ms of
    * scaled time.
    */
   private long lastLogMs = 0;
   /**
    * Milliseconds since run started, multiplied by ten in debug mode. It is stored in each sample
    * and compared against both limits.
    */
   private long elapsedMs;

   public FeedbackThread(RealTimeControl control){
      super();
      this.control = control;
   }

	@Override
	public final void run() {
		BufferedReader simReader = null;
		long startCurrentMSTime = System.currentTimeMillis();

		try {
			// The simulation file is opened only in debug mode. If the file is missing, simReader
			// stays null and the simulated-input step below is skipped.
			if (AppState.debugMode) simReader = new BufferedReader(new FileReader("/home/user/workspace/AVS_BF2/users/demo/demo200908140036"));
		} catch (FileNotFoundException e) {
		}

			while (true) {

				try {
					if (AppState.debugMode) {
						// debug mode runs ten times faster and drains the stream by hand
						sleep(control.refreshInterval/10 );
						elapsedMs = System.currentTimeMillis() - startCurrentMSTime;
						// For example, 500 ms of real time becomes 5000 ms, which matches sleeping
						// one tenth of the refresh interval.
						elapsedMs = 10 * elapsedMs;

						// 176400 bytov / s, zvuk ma 16bit, 44100 Hz
						long byteCount = 176400 * (elapsedMs - lastSampleMs) / 1000;

						// Reads and throws away the bytes the stream would have produced in the
						// scaled time. For example, 100 ms drains 176400*100/1000 = 17640 bytes.
						for (int i = 0; i < byteCount; i++) {
							try {

								control.stream.read();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
						if (elapsedMs - lastLogMs > 10000) {
							lastLogMs = elapsedMs;
							Log.logger.log(Level.INFO, "state:" + ((Describable)control.stream).getDescription());
						}
						lastSampleMs = elapsedMs;
					} else {
						// Elapsed time is taken before sleeping, so each sample carries the time
						// at the start of its tick.
						elapsedMs = System.currentTimeMillis() - startCurrentMSTime;
						sleep(control.refreshInterval);
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				// The time limit is checked before sampling, so a tick that is already past it
				// records nothing.
				if (elapsedMs > control.timeLimit) {
				   Log.logger.log(Level.INFO,"dosel cas:" + control.timeLimit);
					break;
				}

				if (simReader != null) {
					try {
						String line = simReader.readLine();
						// Skips any line containing #. The remaining fields are split on ';', with
						// field 2 used as the GSR value and field 3 as the mode.
						while (line != null && line.contains("#")) {
							line = simReader.readLine();
						}
						if (line == null) {
							finished = true;
						} else {

							String d[] = line.split(";");
							control.player.stimThread.adValue = Integer.parseInt(d[2]);
							control.player.stimThread.mode = (short) Integer.parseInt(d[3]);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// Once the sample array is full, no more samples are stored or sent, but the loop
				// keeps updating the meter and info text.
				if (control.sampleIndex < control.samples.length) {
					control.samples[control.sampleIndex] = new BfSampleStruct(control);
					control.samples[control.sampleIndex].gsr.set(control.player.stimThread.adValue);
					control.samples[control.sampleIndex].mode.set(control.player.stimThread.mode);
					control.samples[control.sampleIndex].timeMs.set(elapsedMs);
					control.samples[control.sampleIndex].feedbackValue.set((float) ((ChannelVolumeControl)control.stream).getLevel(0));
					control.sampleIndex++;

					// The condition decrements maxIter before each pass, so at most nine send
					// passes run per tick. An enqueue that fails leaves counter unchanged and
					// still uses up a pass.
					int maxIter = 10;
					while (control.sampleIndex - control.counter > 10 && --maxIter > 0) {
						// Sends samples from counter up to, but not including, counter+10. The
						// last argument is true when at most 20 samples are waiting; for example,
						// with counter 40 and sampleIndex 55, 60 >= 55 gives true.
						if (control.sendBuffer.enqueue(control.meter.data, control.samples, control.counter, control.counter + 10,  control.counter + 20 >= control.sampleIndex)) {
							control.counter += 10;
						}
						finished = false;
					}
					// maxIter reaches 0 only after nine passes have run with more than ten samples
					// still waiting.
					if(maxIter <=0){
					   Log.logger.log(Level.INFO,"maxIter == 0 :: network error");
					}
				}
				// The meter frequency is updated on every tick, even after the sample array has
				// filled.
				control.meter.data.frequency = ((ChannelVolumeControl)control.stream).getLevel(0);

				String info = control.meter.data.describe(Long.toString(elapsedMs), ((Describable)control.stream).getDescription(), control.player
						.stimThread.adValue, control.player.stimThread.mode);
				control.setInfo(info);

				if (finished || control.player.stimThread.isFinished()) break;

				// Session length is checked after the tick's sample and info update, unlike the
				// time limit checked earlier in the loop.
				if (elapsedMs > control.sessionLength) {
				   Log.logger.log(Level.INFO,"currentMSTime > maximalLengthMs:" + elapsedMs + " > " + control.sessionLength);
					break;
				}

			}

			// Every break lands here: stop the stimulus thread, close the simulated reader, then
			// fetch and show the result.
			control.player.stimThread.requestStop(true);
			if (simReader != null) {
				try {
					simReader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			// Sends whether the user asked to exit, and blocks this thread until the server
			// replies or the request fails, in which case the result is an empty string.
			String result = URLTools.fetchResult(control.exitRequested);
			Log.logger.log(Level.INFO,"Result = " + result);
			Log.logger.log(Level.INFO,"Exit sendFeddback");
			BfInfoCtrl bfInfoCtrl = new BfInfoCtrl();
			bfInfoCtrl.showResults(result);
			PlayStimThread.selectChannel();
	}

}
