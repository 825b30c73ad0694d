/*
 * Shows a modal results and questionnaire dialog for one measurement, handing this controller to
 * the listeners on its window and buttons. sendFeedback posts the typed text, and closeAndExit
 * saves the configuration and ends the JVM.
 */
package sirius.biofeedback;

import hetools.URLLabel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFQuestionare;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.tools.Log;

public class BfInfoCtrl {
	private BFQuestionare infoDialog;
	
	private boolean sendLog = false;
	
	public BfInfoCtrl(boolean aSendLog) {
		sendLog = aSendLog;
	}
	
	public BfInfoCtrl() {
		
	}
	
	public void showResults(String aId) {
		// The local server replaces the remote host when AppState.linux is set; the results
		// address carries the id and AppState.login as query parameters.
		String host = "http://bf.vendor.example";
		if (AppState.linux) {
			host = "http://localhost:8080";
		}
		infoDialog = new BFQuestionare(
				null, 
				true,
				"-> pro vysledky mereni kliknete zde <-",
				host+"/AVS_BF2/result.jsp?file="+aId+"&login="+AppState.login
				);
        infoDialog.jLabelResult = new URLLabel("Vysledky mereni jsou k dispozici zde:", "http://www.vendor.example");
		infoDialog.jLabelInfo.setText(AppState.getResources().translate("TextQuestionare"));
		infoDialog.addWindowListener(new BfInfoWindowListener(this));
		infoDialog.jButtonSend.addActionListener(new BfInfoSendListener(this));
		infoDialog.jButton2.addActionListener(new BfInfoButtonListener(this));
		WindowHelper.positionWindow(infoDialog, null);
		// The send-log box starts from the flag given to the constructor.
		infoDialog.jCheckBoxSendLog.setSelected(sendLog);
		infoDialog.setVisible(true);
	}
	
	protected final void sendFeedback() {
		URLTools.sendFeedback(infoDialog.jTextArea1.getText(), infoDialog.jCheckBoxSendLog.isSelected());
	}
	
	protected final void closeAndExit() {
        try {
            // Written to config.properties in the working directory before the process exits;
            // failures are only printed.
            AppState.config.store(new FileOutputStream("config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");
        infoDialog.setVisible(false);
        System.exit(0);
	}
	
	public static void main(String [] args) {
		BfInfoCtrl ctrl = new BfInfoCtrl();
		ctrl.showResults(null);
	}
}
