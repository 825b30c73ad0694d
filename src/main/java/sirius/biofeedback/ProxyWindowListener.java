/*
 * Closing the proxy dialog window calls the controller's hide, which logs and hides the dialog
 * without applying any settings.
 */
package sirius.biofeedback;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ProxyWindowListener extends WindowAdapter {
    private BfProxyCtrl proxyCtrl;
    ProxyWindowListener(BfProxyCtrl proxyCtrl) {
        super();
        this.proxyCtrl = proxyCtrl;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        proxyCtrl.hide();
    }
}
