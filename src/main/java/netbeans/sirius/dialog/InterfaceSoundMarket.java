package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;

/** Actions of the SoundMarket dialog, implemented by its controller. */
public interface InterfaceSoundMarket {
	void delete(ActionEvent evt);

	void download(ActionEvent evt);

	void ok(ActionEvent evt);
}
