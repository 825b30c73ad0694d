/*
 * Runs the launcher window. The constructor wires the form's window listener and both buttons to
 * this instance, then shows the form. When the config has no "isLinux" key, it also starts a
 * Versionchecker that reports through the form's label. main builds the window before it reads the
 * arguments. close writes the shared AppState.config to config.properties and ends the JVM.
 */
package sirius.biofeedback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;

import netbeans.sirius.frame.BfForm;

import sirius.AppState;
import sirius.Versionchecker;
import sirius.WindowHelper;
import sirius.tools.Log;

public final class BfOnline {
	private BfForm form = new BfForm(); 
	   
	
	public BfOnline(){
		form.addWindowListener( new BfOnlineWindowListener(this));
		form.jButton1.addActionListener(new BfLoginOpenListener(this));
		form.jButton2.addActionListener(new BfOnlineActionListener(this));
		form.jButton2.setText(AppState.getMessages().getText("Exit"));
		WindowHelper.center(form);
		form.setVisible(true);
		form.setTitle("BfOnline "+AppState.version);
	    {
	    	if (!AppState.config.containsKey("isLinux")){
    			Versionchecker vc = new Versionchecker(form, form.jLabel1, "bfversion.php", "bfupdate.exe");
    			vc.start();
	    	}
	    }
		
		 
	}
	
	protected final void close(){
		try {
			AppState.config.store(new FileOutputStream("config.properties"), "comments"); //$NON-NLS-1$
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		Log.logger.log(Level.INFO, "close"); //$NON-NLS-1$
		form.setVisible(false);
		 
		System.exit(0);
	}
	public static void main(String args[]){
		
		File file = new File("bf.log");
		new BfOnline();
         
		AppState.debugMode = false;
		// An argument containing "issim" turns on debugMode. One containing "debug" sets
		// AppState.linux, which decides the redirection below.
		for(int i=0;i<args.length;i++){
			if (args[i].contains("issim"))
				AppState.debugMode = true;
			if (args[i].contains("debug"))
				AppState.linux = true;
		}
		
		try {
			// When AppState.linux stays false, both standard output and standard error go to
			// bf.log. A plain FileOutputStream empties that file on every start.
			if (!AppState.linux){
				FileOutputStream fos=new FileOutputStream(file);     
				PrintStream ps=new PrintStream(fos);
				System.setOut(ps);        
				System.setErr(ps);
			}
	    } catch (FileNotFoundException e1) {
				e1.printStackTrace();
		}
		Log.logger.log(Level.INFO, "end"); //$NON-NLS-1$
	}

}
