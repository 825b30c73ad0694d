/*
 * Drives the proxy settings dialog. show builds a BFProxy bound to this controller, fills the host
 * and port fields from the stored config, and attaches a window listener that calls hide. ok
 * applies the typed proxy through URLTools and saves both fields to config. cancel and the window
 * close only log and hide the dialog. show must run before the other methods, because they all use
 * the dialog it creates.
 */
package sirius.biofeedback;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.BFProxy;
import netbeans.sirius.dialog.InterfaceBFProxy;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.tools.Log;

/*
 * Controller for the BFProxy dialog from netbeans.sirius.dialog
 */
public final class BfProxyCtrl implements InterfaceBFProxy {
    private BFLogin loginDialog; // link to parent

    private BFProxy proxyDialog; // view

    public BfProxyCtrl(BFLogin loginDialog) {
        this.loginDialog = loginDialog;
    }

    public final void show() {
        proxyDialog = new BFProxy(null, true, this);
        WindowHelper.placeWindow(proxyDialog, null);
        proxyDialog.jTextFieldAddress.setText(AppState.config.getProperty("proxy_host", ""));
        proxyDialog.jTextFieldPort.setText(AppState.config.getProperty("proxy_port", ""));
        proxyDialog.addWindowListener(new ProxyWindowListener(this));
        proxyDialog.setVisible(true);
    }

    protected final void hide() {
       Log.logger.log(Level.INFO,"proxy closing");
        proxyDialog.setVisible(false);
    }

    public final void cancel(ActionEvent e) {
       Log.logger.log(Level.INFO,"proxy cancel");
        proxyDialog.setVisible(false);
    }

    /**
     * The port text is parsed inside URLTools.setProxy. A non-numeric or empty port throws
     * NumberFormatException, and the catch then turns the proxy off but still saves the typed
     * text, so the bad value is shown again on the next open. For example, blank host and port
     * fields give "" for the port, which throws, so the app connects directly.
     */
    public final void ok(ActionEvent e) {
        try {
            proxyDialog.jTextFieldPort.getText();
            URLTools.setProxy(proxyDialog.jTextFieldAddress.getText(), proxyDialog.jTextFieldPort.getText());
            AppState.config.setProperty("proxy_host", proxyDialog.jTextFieldAddress.getText());
            AppState.config.setProperty("proxy_port", proxyDialog.jTextFieldPort.getText());
           Log.logger.log(Level.INFO,"proxy saved");
        } catch (NumberFormatException e2) {
            URLTools.setProxy(null, null);
            AppState.config.setProperty("proxy_host", proxyDialog.jTextFieldAddress.getText());
            AppState.config.setProperty("proxy_port", proxyDialog.jTextFieldPort.getText());
            
           Log.logger.log(Level.INFO,"proxy wrong number:" + proxyDialog.jTextFieldPort.getText() + "<");
        }
        proxyDialog.setVisible(false);
    }

}
