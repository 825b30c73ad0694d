/*
 * Opens a RealTimeControl window, loads five fixed meter data points, starts a session named test
 * lasting 60000 ms (60 s) and shows the window. Closing the window ends the JVM.
 */
package sirius.biofeedback;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JFrame;

final class BiofeedbackTestRunner implements Runnable {

	public final void run() {
		RealTimeControl realTimeControl = new RealTimeControl(new JFrame(), true, null);
		realTimeControl.addWindowListener(new ExitWindowListener(this));

		realTimeControl.meter.data.loadFrom(new BufferedReader(new StringReader("0.0;8.0;0.0\n10.0;8.0;0.0\n410.0;14.0;0.0\n520.0;8.0;0.0\n920.0;16.0;0.0")));

		realTimeControl.startSession("test", 60000l);
		realTimeControl.setVisible(true);
	}
}
