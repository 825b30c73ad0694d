package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;

/** Actions of the BFLogin dialog, implemented by its controller. */
public interface InterfaceBFLogin {
	void login(ActionEvent evt);

	void test(ActionEvent evt);

	void proxy(ActionEvent evt);

	void cancel(ActionEvent evt);
}
