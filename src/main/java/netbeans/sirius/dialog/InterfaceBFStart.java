/*
 * Declares the start dialog's callbacks, as BFStartListener dispatches them: six take the
 * ActionEvent of a button click, four the ChangeEvent of a slider or the polarity checkbox.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;

/** Actions of the BFStart dialog, implemented by its controller. */
public interface InterfaceBFStart {
	void cancel(ActionEvent evt);

	void startStop(ActionEvent evt);

	void testInt(ActionEvent evt);

	void errorReport(ActionEvent evt);

	void buttonSearch(ActionEvent evt);

	void buttonDownload(ActionEvent evt);

	void changeIntensity(ChangeEvent evt);

	void changeVolume(ChangeEvent evt);

	void VolumeBackground(ChangeEvent evt);

	void changePolarity(ChangeEvent evt);
}
