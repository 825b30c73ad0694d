/*
 * Wraps a PcmmLink serial connection obtained from ConnectionManager and turns calls into
 * single-letter commands followed by binary arguments. run, executed on this thread, opens the
 * link. Focus and colour settings are staged by setPendingValue and setParams, then written the
 * next time sendTimedValue runs. Some senders check isConnected first, and every sender replaces
 * link with the result of ConnectionManager.close() when a write throws IOException.
 */
package pcmm;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.swing.JLabel;

import sirius.tools.Log;
import sirius.AppState;

public class SerialTerminal extends Thread {

	/**
	 * Converts seconds into the units sendTimedValue sends, truncated to long; for example 2.0 s
	 * gives 19531.25, which is sent as 19531.
	 */
	public static double timeScale = 9765.625;
	
	/**
	 * Set by setPendingValue and cleared by sendFocusValue and sendConfig, so a staged focus value
	 * goes out at most once.
	 */
	private boolean focusPending = false;
	private boolean paused = false;
	private int pendingValue;
	
	private short mode;

	private JLabel statusLabel;
	
	private int red = 100;
	private int blue = 100;
	private int green = 100;
	private boolean configPending = false;

	public void setStatusLabel(JLabel statusLabel) {
		this.statusLabel = statusLabel;
	}

	public PcmmLink link;

	/**
	 * A link that reports itself closed is dropped and ConnectionManager is closed, so later calls
	 * return false at the null check without touching the port.
	 */
	public boolean isConnected() {
		if (link == null) {
			return false;
		}
		if (!link.isOpen()) {
			link = null;
			ConnectionManager.close();
			return false;
		}
		return ConnectionManager.isConnected();
	}

	public static void main(String[] args) {
		SerialTerminal st = new SerialTerminal(null);
		st.start();
	}

	public void closeLink() {
		if (isConnected()) {
			link.close();
		}
	}

	/**
	 * Requires link to be set, that is, after run has opened it.
	 */
	public StringBuffer getTextBuffer() {
		return this.link.getRawLog();
	}

	public StringBuffer getStatusBuffer() {
		return this.link.getWriteBuffer();
	}

	/**
	 * The TIME request is started on the link before the 'g' byte is written, and no flush
	 * follows.
	 */
	public void sendTimeCommand() {
		if (isConnected()) {
			link.startRequest(PcmmRequest.TIME);
			try {
				link.getWriter().write('g');
			} catch (IOException e) {

				link = ConnectionManager.close();
				e.printStackTrace();
			}
		}
	}

	public short getMode() {
		return mode;
	}

	/**
	 * An unchanged mode, or any mode while not connected, sends and stores nothing. Mode 0 sends 'X'
	 * and 1 sends 'x'. Any other value is stored and flushed with no command byte.
	 */
	public void setMode(short newMode) {
		if (mode == newMode || !isConnected()) {
			return;
		}
		mode = newMode;
		try {
			if (mode == 0) {
				this.link.getWriter().write('X');
			}
			if (mode == 1) {
				this.link.getWriter().write('x');
			}
			this.link.getWriter().flush();
		} catch (IOException e) {
			e.printStackTrace();

			link = ConnectionManager.close();
		}
	}

	public boolean sendTimedValue(double seconds, boolean isOctagon) {

		// For 0.5 s the value is 4882 (0x1312), so the four bytes are 0, 0, 0x13 and 0x12; only
		// the low 32 bits are sent.
		long value = (long) (seconds * timeScale);
		if (!isConnected()) {
			return false;
		}

		try {
			// A staged focus value and then a staged colour config go out before the 'n' or 'm'
			// command.
			if (focusPending) {
				focusPending = false;
				sendFocusValue();
			}

			if (configPending == true) {
				configPending = false;
				sendConfig();
			}
			if (isOctagon) {
				this.link.getWriter().write('n');
			} else {
				this.link.getWriter().write('m');
			}
			// value is sent as four bytes, most significant first
			this.link.getWriter().write((int) (value >> 24) & 0xff);
			this.link.getWriter().write((int) (value >> 16) & 0xff);
			this.link.getWriter().write((int) (value >> 8) & 0xff);
			this.link.getWriter().write((int) (value) & 0xff);
			this.link.getWriter().flush();
		} catch (IOException e) {
			e.printStackTrace();

			link = ConnectionManager.close();
		}
		return true;
	}

	/**
	 * Writes 'c' and then the three colour values as single writes, in red, blue, green order.
	 */
	private void sendConfig() {
		try {
			link.getWriter().write('c');
			link.getWriter().write(red);
			link.getWriter().write(blue);
			link.getWriter().write(green);
			link.getWriter().flush();
			focusPending = false;
		} catch (IOException e) {
			link = ConnectionManager.close();
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Port index 0 is used when the config has an "isLinux" key, and 1 otherwise.
		if (AppState.config.containsKey("isLinux")) {
			Log.logger.log(Level.INFO, "LINUX");
			link = ConnectionManager.open(0,statusLabel);
		} else {
			Log.logger.log(Level.INFO, "WINDOWS");
			link = ConnectionManager.open(1,statusLabel);
		}
		if (link != null) {
		}
	}

	public void updateConnectionLabel() {
		if (ConnectionManager.isConnected()) {
			if (statusLabel != null) {
				statusLabel.setText(AppState.getResources().getString("GlassesConnected"));
			}
			return;
		}

		if (statusLabel != null) {
			statusLabel.setText(AppState.getResources().getString("GlassesNotConnected"));
		}
	}

	/**
	 * Only PORT_SERIAL entries are listed, one "name, owner:..." line each, and the result is
	 * empty when there are none.
	 */
	public static String listSerialPorts() {
		Enumeration<?> enumeration = CommPortIdentifier.getPortIdentifiers();
		String portStr = "";
		while (enumeration.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) enumeration.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				Log.logger.log(Level.INFO, portId.getName() + ",");
				portStr += portId.getName() + ", owner:" + portId.getCurrentOwner() + "\n";
			}
		}
		return portStr;
	}

	/**
	 * Writes without flushing.
	 */
	public void sendChar(char c) {

		if (isConnected()) {
			try {
				this.link.getWriter().write(c);
			} catch (IOException e) {
				link = ConnectionManager.close();
				e.printStackTrace();
			}
		}
		return;
	}
	
	/**
	 * Staged until sendTimedValue or sendStartInit sends it through sendFocusValue.
	 */
	public void setPendingValue(int val) {
		this.pendingValue = val;
		focusPending = true;
	}
	
	/**
	 * The second argument goes to green and the third to blue. sendConfig writes them in red, blue,
	 * green order.
	 */
	public void setParams(int red,int green,int blue) {
		this.red = red;
		this.blue = blue;
		this.green = green;
		configPending = true;
	}
	
	public int getPendingValue() {
		return pendingValue;
	}
	
	/**
	 * Sends '1' or '0' depending on AppState.isca, followed by 'P'.
	 */
	public void sendDisplayState() {
		if (isConnected()) {
			try {
				if (AppState.isca) {
					this.link.getWriter().write('1');
				} else {
					this.link.getWriter().write('0');
				}
				this.link.getWriter().write('P');
				this.link.getWriter().flush();
			} catch (IOException e) {
				link = ConnectionManager.close();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets with 'r', waits 1.5 s for the device, sends the unlock request with fixed argument
	 * bytes, then waits for the reply before sending focus and 's'.
	 */
	public void sendStartInit() {
		try {
			long temp = 32589123;
			Log.logger.log(Level.INFO, "sendStartInit");
			
			this.link.getWriter().write('r');
			this.link.getWriter().flush();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			int t = 500;
			link.startRequest(PcmmRequest.UNLOCK);
			this.link.getWriter().write('l');
			this.link.getWriter().write(1);
			this.link.getWriter().write(497);
			this.link.getWriter().write((int)(temp >> 8));
			this.link.getWriter().write('C');
			this.link.getWriter().flush();
			// wait up to about 500 ms for the unlock reply
			while (link.checkTimeout() && t-- > 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			if(t>0){
				this.link.getWriter().write('6');
			}
			
			Log.logger.log(Level.INFO, "sendStartInit - tmeout:" + t);
			// The focus position is sent whether or not the unlock reply arrived.
			sendFocusValue();
			this.link.getWriter().write('s');
			this.link.getWriter().flush();
			return;
		} catch (IOException e) {
			link = ConnectionManager.close();
			e.printStackTrace();
		}
		
	}
	
	public void sendStop(){
		try {
			this.link.getWriter().write('S');
			this.link.getWriter().flush();
		} catch (IOException e) {
			link = ConnectionManager.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * Sent as a high byte and then a low byte; for example 300 goes out as 1 and 44.
	 */
	public void sendFocusValue() {
		try {
			// send focus position
			link.getWriter().write('p');
			link.getWriter().write(pendingValue >> 8);
			link.getWriter().write(pendingValue & 0xFF);
			link.getWriter().flush();
			focusPending = false;
		} catch (IOException e) {
			link = ConnectionManager.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the stored mode: 0 sends 'w' and any other value sends 'W'.
	 */
	public void sendGlassesMode(){
		try {
			if (mode == 0) {
				link.getWriter().write('w');
			} else {
				link.getWriter().write('W');
			}
			link.getWriter().flush();
		} catch (IOException e) {
			link = ConnectionManager.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * Only stores the label; the connection is opened later by run.
	 */
	public SerialTerminal(JLabel statusLabel) {
		Log.logger.log(Level.INFO, "*** start serial terminal ***");
		this.statusLabel = statusLabel;
	}

}
