/*
 * Drives the modal login dialog through the InterfaceBFLogin callbacks. showLogin points URLTools
 * at the configured server and optional proxy, fills the labels with translations and prefills the
 * credentials from the config. A successful login stores the remembered username, sets
 * AppState.login and starts BfStartCtrl, while cancel saves the configuration and ends the JVM.
 */
package sirius.biofeedback;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.InterfaceBFLogin;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.tools.Log;

public class BfLoginCtrl implements InterfaceBFLogin {
	private BFLogin loginDialog;
	private Color defaultColor;
	
	public final void showLogin() {
		loginDialog = new BFLogin(null, true, this);
		try {
			Log.logger.log(Level.INFO, "ddir . = "+new File(".").getCanonicalPath());
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// A server key in the config overrides both defaults; debug or linux mode falls back to a
		// local server.
		if (AppState.debugMode || AppState.linux) {
			URLTools.setHost(AppState.config.getProperty("server", "localhost:8080"));
		} else {
			URLTools.setHost(AppState.config.getProperty("server", "bf.vendor.example"));
		}
		
		loginDialog.jLabelLogin.setText(AppState.getResources().translate("username"));
		loginDialog.jLabelPassword.setText(AppState.getResources().translate("password"));
		loginDialog.jLabelConnectionInfo.setText("");
		loginDialog.jTextFieldLogin.setText(AppState.config.getProperty("username", ""));
		// updateConfig always removes the password key, so this field is prefilled only while
		// config.properties still holds one.
		loginDialog.jPasswordField.setText(AppState.config.getProperty("password", ""));
		loginDialog.jLabelConnecting.setText("");
		// Kept so login can clear the red failure background on the next attempt.
		defaultColor = loginDialog.jLabelConnecting.getBackground();
		
		loginDialog.jLabelSettingsName.setText(AppState.getResources().translate("Settings"));
		loginDialog.jCheckBoxRemember.setText(AppState.getResources().translate("Rememberuandp"));
		loginDialog.jButtonTest.setText(AppState.getResources().translate("TestConnection"));
		loginDialog.jButtonCancel.setText(AppState.getResources().translate("Cancel"));
		loginDialog.jButtonLogin.setText(AppState.getResources().translate("Login"));
		loginDialog.setTitle(AppState.getResources().translate("LoginDialog"));
		
		// Both proxy values must be longer than one character, so a one-digit port is ignored.
		if (AppState.config.getProperty("proxy_host", "").length() > 1 && 
			AppState.config.getProperty("proxy_port", "").length() > 1) {
			URLTools.setProxy(AppState.config.getProperty("proxy_host", ""), AppState.config.getProperty("proxy_port", ""));
		}
		
		loginDialog.addWindowListener(new BfLoginWindowListener(this));
		loginDialog.pack();
		WindowHelper.positionWindow(loginDialog, null);
		loginDialog.setVisible(true);
	}

	/**
	 * The config is updated first, so the stored file carries the remembered username and no
	 * password.
	 */
	protected final void closeAndExit() {
		// Vlozit hodnoty do konfigurace
		updateConfig();
		// Ulozit konfiguraci
        try {
            AppState.config.store(new FileOutputStream("config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Log.logger.log(Level.INFO, "close");
        loginDialog.setVisible(false);
        System.exit(0);
	}

	private void updateConfig() {
		Log.logger.log(Level.INFO, "BfLoginCtrl::updateConfig isEnabled:"+loginDialog.jCheckBoxRemember.isSelected());
		// Without the remember box, any earlier username in the config stays as it was.
		if (loginDialog.jCheckBoxRemember.isSelected()) {
			AppState.config.setProperty("username", loginDialog.jTextFieldLogin.getText());
		}
		// the password is not kept: config.properties would hold it in clear text
		AppState.config.remove("password");
	}

	public static void main(String [] args) {
	}

	/**
	 * Goes through closeAndExit, so cancelling still saves the config and exits.
	 */
	public void cancel(ActionEvent evt) {
		loginDialog.setVisible(false);
		// Ulozit konfiguraci
		closeAndExit();
	}

	public void login(ActionEvent evt) {
		loginDialog.jLabelConnecting.setText(AppState.getResources().translate("Connecting")+"...");
		loginDialog.jLabelConnecting.setBackground(defaultColor);
		boolean loggedIn = URLTools.login(loginDialog.jTextFieldLogin.getText(), new String(loginDialog.jPasswordField.getPassword()));
		if (loggedIn) {
			loginDialog.jLabelConnecting.setText(URLTools.getStatus());
			updateConfig();
			loginDialog.setVisible(false);
			// Spustit aplikaci
			BfStartCtrl startCtrl = new BfStartCtrl();
            // Set before initialize is called on the start controller.
            AppState.login = loginDialog.jTextFieldLogin.getText();
			startCtrl.initialize();
		} else {
			loginDialog.jLabelConnecting.setBackground(Color.red);
			loginDialog.jLabelConnecting.setText(URLTools.getStatus());
		}
	}

	public void proxy(ActionEvent evt) {
		BfProxyCtrl proxyCtrl = new BfProxyCtrl(loginDialog);
		proxyCtrl.show();
	}

	/**
	 * The result appears as the URLTools status text in the connection label.
	 */
	public void test(ActionEvent evt) {
		URLTools.checkConnection();
		loginDialog.jLabelConnectionInfo.setText(URLTools.getStatus());
	}
}
