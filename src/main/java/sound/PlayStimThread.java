package sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.sound.sampled.SourceDataLine;

import pcmm.SerialTerminal;

import sirius.tools.Log;
import sirius.AppState;

import sound.stream.StreamBuffer;
import sound.stream.ChannelVolumeControl;

/**
 *  Stimulation player: streams the stimulation sound to the line, starts the light
 *  glasses through the waker and keeps the flash and volume tables in step with the sound.
 */
public final class PlayStimThread extends Thread {

	/** control, info */
	public int adValue = 0;
	double timeOffset = 0.0d;
	public FlashTab flashTab = null;
	public IntensityTab timedVolumes = null;
	private volatile boolean stopRequested = false;
	private SourceDataLine line;
	private byte[] buffer = new byte[2048];
	/**
	 * Static, so one flag is shared by every player. It is cleared only during a suspend and is
	 * polled for up to about 3 s after end of stream.
	 */
	public static boolean running = false;
	long bytesRead = 0;


	/** buffer play */
	private boolean playStarted = false;

	/**  Light generator and control */
	private static Waker waker = null;
	/**
	 * Static and overwritten by every constructor and reconfigure call, so the last player built
	 * sets the terminal for all players, selectChannel included.
	 */
	public static SerialTerminal terminal = null;

	/**  stimulation shape generator */
	private InputStream input;


	/**  light glasses enabled */
	boolean lightEnabled;
	private double startOffset;
	private volatile boolean softOffPending = false;

	public double resistance = 0;

	public String resistanceText;
	private int lastByte;
	private int bufferFill;


	/**
	 * startLine sets this to one eighth of the line buffer, e.g. 32768 gives 4096. Playback starts
	 * once free space in the line falls below it.
	 */
	private int prefillThreshold;
	private volatile boolean suspended = false;
	private boolean firstStart = true;

	private boolean softOffActive = false;
	private boolean softOnActive = true;
	private double softCurrent = 0.0d;
	private boolean softFinished = false;
	private double softTarget;
	private double softStep;
	private int softCounter;

	long lastStartTime = 0;
	public short mode = 0;
	long bufferSize;
	int bufferAvailable;
	double currentVolume = 1.0d;
	double volumeFactor = 1.0d;

	/**
	 * Null tables are replaced with empty ones so the loop can read them without null checks.
	 */
	public PlayStimThread(
	String name,
	SourceDataLine line,
	InputStream input,
	boolean lightEnabled,
	SerialTerminal terminal,
	FlashTab timedFlashSamples,
	IntensityTab timedVolumes) {
		super(name);
		Log.logger.log(Level.INFO, "PlayStimThread1");
		this.line = line;

		if(timedFlashSamples!=null)
			flashTab=timedFlashSamples;
		else
			flashTab=new FlashTab();

		if(timedVolumes!=null)
			this.timedVolumes= timedVolumes;
		else
			this.timedVolumes= new IntensityTab();

		
		this.input = input;
		this.lightEnabled= lightEnabled;

		this.terminal= terminal;

	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Records the channel-0 volume as the target and marks the soft phase finished. The loop then
	 * reads at full rate and the pause and suspend checks may run.
	 */
	private void softOn() {
		Log.logger.log(Level.INFO, "SoftOn()");
		softTarget = ((ChannelVolumeControl)input).getVolume(0);
		Log.logger.log(Level.INFO, "softVolume:" + softTarget);
		softOnActive = false;
		softFinished = true;
	}

	private void softOff() {
		Log.logger.log(Level.INFO, "SoftOff()");
		// While softFinished is set, this returns without starting a ramp.
		if(softFinished) return;
		softOffActive = true;
		softFinished = false;
		softTarget = ((ChannelVolumeControl)input).getVolume(0);
		softCurrent = softTarget;
		// The step is the target divided by 16 and is applied every 64 bytes. A target of 1.0
		// reaches zero after 1024 bytes, and the ramp ends once the volume passes -1.0, about 2048
		// bytes in all.
		softStep = softTarget/(1024/64.0d);
		softCounter = 0;
	}

	public final boolean isStopped() {
		return stopRequested;
	}

	/**
	 * The argument is not read. The loop exits on a stop only once softFinished is also set.
	 */
	public final void requestStop(boolean requested) {
		Log.logger.log(Level.INFO, "setStop()");
		softOff();
		stopRequested = true;
	}

	public final boolean isSuspended() {
		return suspended;
	}

	/*
	*	@param suspended false = unsuspend, also restarts the sound line
	*/
	public final void setSuspended(boolean suspended) {
		// A call with the current state does nothing.
		if(this.suspended == suspended) return;
		Log.logger.log(Level.INFO, "setSuspended()");
		if(suspended) {
			// Suspending during a pause clears the pause instead of ramping down again.
			if(softOffPending) softOffPending = false;
			else softOff();
		}
		if(!suspended) {
			// Resuming swaps in a fresh 4096-byte buffer and the shared line, dropping any partly
			// filled bytes.
			startLine(); // Line restart
		}
		this.suspended = suspended;
	}

	/**
	 * Acts only while paused. The terminal is told to stop before the volume target is read again.
	 */
	public final void unpause() {
		if(!softOffPending) return;
		if(lightEnabled && terminal.isConnected()) terminal.sendStop();
		softOffPending = false;
		softOn();
	}

	public final void pause() {
		if(softOffPending) return;
		softOffPending = true;
		softOff();
	}

	/**
	 * Line and threshold setup runs on the first start only. Later starts refresh just the buffer,
	 * the passthrough mode and the counters.
	 */
	private void startLine() {
		buffer= new byte[4096];
		line= PlaySound.getSharedLine();
		Log.logger.log(Level.INFO, "START SOUND LINE "+line);
		if(firstStart) {
			if(waker != null) {
				waker= null;
			}
			firstStart = false;
			prefillThreshold= 100;

			bufferSize= line.getBufferSize();
			bufferAvailable= line.available();
			Log.logger.log(Level.INFO, "SoundTime[ms]:"+line.available()+" 50%:"+prefillThreshold+" bufsize:"+bufferSize+" bufferAvailable:"+bufferAvailable);

			if(line!=null)
				prefillThreshold= line.getBufferSize() /8;
		}

		// Exact class match, so subclasses of StreamBuffer keep their own passthrough setting.
		if(input.getClass().equals(StreamBuffer.class)) {
			StreamBuffer sb = (StreamBuffer)input;
			if(lightEnabled && terminal.isConnected()) {
				Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesConnected");
				sb.passThrough= false;
			} else {
				Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesDisconnected");
				sb.passThrough= true;
			}
		}

		bufferFill= 0;
		lastByte= 0;
		bytesRead= 0;

		softOn();
	}

	/**
	 * Stimulation loop: handles pause and suspend, fills the sound buffer with soft on/off
	 * of the volume, writes it to the line and starts the line and the light on first play.
	 */
	private boolean finished = false;
	public final void run() {
		this.startLine();

		/**  ~STIMULATION LOOP */
		while((!softFinished || !stopRequested) && lastByte != -1) {

			// PAUSE
			if(softFinished && softOffPending) {
				// Waits until fewer than 4096 bytes remain queued in the line before stopping it,
				// so the faded tail still plays.
				while(softOffPending) {
					// Wait for buffers to empty
					try { sleep(10); } catch(InterruptedException e) { e.printStackTrace(); }
					if(line.getBufferSize() - line.available() >= 4096) continue;
					line.stop();
					if(lightEnabled && terminal.isConnected()) {
						Log.logger.log(Level.INFO, "LIGHT STOP");
						waker.setPaused(true);
						terminal.sendDisplayState();
					}
					break;
				}
				// Holds here until unpause clears softOffPending.
				while(softOffPending) {
					try { sleep(10); } catch(InterruptedException e) { e.printStackTrace(); }
				}
				if(lightEnabled && terminal.isConnected()) {
					Log.logger.log(Level.INFO, "LIGHT START");
					waker.setPaused(false);
					terminal.sendStop();
				}

				line.start();
			}



			//  SUSPEND
			if(softFinished && suspended) {
				// running stays false for the whole suspend, including the drain wait.
				synchronized(this) {
					running = false;
					while(suspended) {
						try { sleep(10); }
						catch(InterruptedException e) { Log.logger.log(Level.INFO,"exc - suspend"); }
						if(line.getBufferSize() - line.available() >= 4096) continue;
						line.stop();
						if(lightEnabled && terminal.isConnected()) {
							Log.logger.log(Level.INFO, "LIGHT STOP");
							waker.setPaused(true);
							terminal.sendDisplayState();
						}
						break;
					}
					while(suspended) {
						try { sleep(10); }
						catch(InterruptedException e) { Log.logger.log(Level.INFO,"exc - suspend"); }
					}
					// After a suspend the flash queue is emptied and lastStartTime is reset, so
					// table times count from the resumed start.
					flashTab.reset();
					if(lightEnabled && terminal.isConnected()) {
						Log.logger.log(Level.INFO, "LIGHT SUPER RESTART");
						waker.resetState();
					}


					lastStartTime = System.currentTimeMillis();
					line.start();
					running = true;
				}
			}

			// FILL BUFFER  + SoftOn/Off
			try {
				// Bytes are copied one at a time so the volume can change every 64 bytes during a
				// ramp.
				while(bufferFill < buffer.length)
				{
					if(softOffActive || softOnActive) {
						if(softOffActive) {
							// Ramp the volume down until it has passed zero
							if(softCurrent > -1.0d)
							{
								softCounter++;
								// Volume steps every 64 bytes, independent of time

								if(softCounter % (2048 / 32.0d) == 0) {
									((ChannelVolumeControl)input).setVolume(0, softCurrent < 0.0 ? 0.0 : softCurrent);
									softCurrent-=softStep;
								}
								lastByte= input.read(); // position in the stream, not in the line
							} else {
								softCurrent = 0.0;
								Log.logger.log(Level.INFO, "isSoftDone=true, softVolume:"+softTarget);
								softFinished= true;
								softOffActive= false;

								// Restore the original volume
								((ChannelVolumeControl)input).setVolume(0, softTarget);

								break;
							}
						} else {
							if(softCurrent < softTarget)
							{
								softCounter++;

								// Soft volume increasing in SoftOn
								if(softCounter % (2048 / 32.0d) == 0) {
									softCurrent+=softStep;
									((ChannelVolumeControl)input).setVolume(0, softCurrent < 0.0 ? 0d : softCurrent);
								}
								lastByte= input.read();
							} else {
								Log.logger.log(Level.INFO, "isSoftDone=true, isSoftOn=false");
								softOnActive= false;
								softFinished= true;

								// Set the target volume exactly
								((ChannelVolumeControl)input).setVolume(0, softTarget);

								break;
							}
						}
					} else {
						lastByte= input.read();
					}

					if(lastByte == -1)
						break;
					buffer[bufferFill++]= (byte)lastByte;
					bytesRead++;

					if(AppState.linux && bytesRead == 4 * 100000) {
					}
				}
			} catch(IOException e) {
				// A read error ends the stream the same way as -1.
				lastByte= -1;
				e.printStackTrace();
			}

			yield();
			// A buffer left unfilled by a ramp break loops back, so pause and suspend are handled
			// before refilling.
			if((bufferFill < buffer.length && lastByte != -1)) {
				continue;
			}// fill till soundBuffer for farther playing is fill

			if(lastStartTime > 0) {
				long currentTime = System.currentTimeMillis();

				// Check for next Stimulation volume change or flash
				double elapsed = (currentTime - lastStartTime) / 1000.0d;

				flashTab.dropUntil(elapsed + timeOffset);

				// At most one volume entry is consumed per buffer. Its time is in seconds since
				// lastStartTime; sentCount wraps at the end of times and pending tracks the entries
				// left.
				if(timedVolumes.pending > 0 &&
				    timedVolumes.times[timedVolumes.sentCount] < elapsed) {
					currentVolume = timedVolumes.values[timedVolumes.sentCount];

					timedVolumes.sentCount++;
					if(timedVolumes.sentCount >= timedVolumes.times.length)
						timedVolumes.sentCount = 0;
					timedVolumes.pending--;
				}
			}

			// Trim to whole frames at end of stream
			if(lastByte == -1)
				bufferFill = (bufferFill / 4) * 4;
			// Write soundBuffer to the line, this write blocks
			if(bufferFill > 0) {
				int bytesWritten;
				if(line != null) {
					// The write blocks until the line takes the bytes. A short write is only
					// logged, and the rest is dropped when bufferFill is reset.
					if((bytesWritten = line.write(buffer, 0, bufferFill)) < bufferFill)
						Log.logger.log(Level.INFO, "PlayStimThread - run bytesWritten != i :" + bytesWritten+" != "+bufferFill);
				}

				bufferFill = 0;

			}

			// Playback waits until the line is prefilled, that is, until free space is below
			// prefillThreshold.
			if(!playStarted) {
				 bufferAvailable = line.available();
				if(line == null || bufferAvailable < prefillThreshold) {
					Log.logger.log(Level.INFO, "START PLAY & FLASH");
					double delay = 0d;
					Log.logger.log(Level.INFO, "delay = "+delay);
					playStarted = true;
					if(lightEnabled && terminal.isConnected()) {
						// The static waker is created once and afterwards only reset.
						if(waker == null) {
							waker = new Waker(this);
							Log.logger.log(Level.INFO, "new Waker - LIGHT START");
						} else {
							waker.resetState();
							Log.logger.log(Level.INFO, "waker.restart() - LIGHT START");
						}
						waker.setPriority(Thread.MAX_PRIORITY);
					}
					if(lightEnabled && terminal.isConnected()) {
						Log.logger.log(Level.INFO, "waker.start() - LIGHT START");
						waker.start();
					}

					// Reset the lastStartTime clock
					lastStartTime = System.currentTimeMillis();

						// Start sounds
					if(line != null) {
						line.start();
						Log.logger.log(Level.INFO, "LINE START");
					}
				}
			}
			yield();
		}

		Log.logger.log(Level.INFO, "waker stop 1, isSoftDone="+softFinished+" isStop="+stopRequested+", actData = "+lastByte);
		// waker is still null when the loop ended before playback started.
		if(lightEnabled && terminal.isConnected() && waker != null) {
			waker.requestStop();
		}
		int count = 0;
		// After end of stream, waits up to about 3 s in 1 ms sleeps while the static running flag
		// is set, logging a star each second.
		while(lastByte == -1 && running) {
			try {
				sleep(1);
				if(++count % 1000 == 0) Log.logger.log(Level.INFO, "*");
				if(count > 3000) {
					Log.logger.log(Level.WARNING, "count > 3000, actData="+lastByte+" ,running="+running);
					break;
				}
			} catch(InterruptedException e) {
				break;
			}
		}
		Log.logger.log(Level.INFO, "Sound stop 1");
		if(line != null) {
			Log.logger.log(Level.INFO, "stop time1");
			long time = System.currentTimeMillis();
			// Drain plays out the queued audio, followed by a further 1 s pause before stop. A line
			// never started (a stream shorter than the prefill, or a stop before it) is started
			// first, as drain on a stopped line with queued data would block for ever.
			if(!playStarted) line.start();
			line.drain();
			long d = System.currentTimeMillis()-time;
			Log.logger.log(Level.INFO, "stop dtime = "+d);
			try { sleep(1000); } catch(InterruptedException e) { e.printStackTrace(); }
			line.stop();
		}
		Log.logger.log(Level.INFO, "Sound stop 2");
		// Set here too, so isStopped is true after a natural end of stream.
		stopRequested = true;
		Log.logger.log(Level.INFO, "STOP - PlayStimThread");

		// isFinished turns true only after the line has been drained and stopped.
		finished = true;
	}//end Run

	public static void selectChannel() {
		terminal.sendChar('r');
		terminal.closeLink();
	}

	public final void setOffset(double offset) {
		this.startOffset = offset;
	}

	/**
	 * Line and input take effect at the next startLine. The terminal is static, so it changes for
	 * all players.
	 */
	public final void reconfigure(SourceDataLine line, InputStream inputStream, SerialTerminal terminal) {
		this.line= line;
		this.input= inputStream;
		this.terminal= terminal;
	}
}
