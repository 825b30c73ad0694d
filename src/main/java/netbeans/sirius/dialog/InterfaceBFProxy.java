package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;

/** Actions of the BFProxy dialog, implemented by its controller. */
public interface InterfaceBFProxy {
	void ok(ActionEvent evt);

	void cancel(ActionEvent evt);
}
