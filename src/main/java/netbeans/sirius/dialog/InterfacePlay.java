/*
 * Declares what the Play dialog's controls call through PlayListener and PlayWindowListener. There
 * are change callbacks for the source checkboxes, sliders and polarity, action callbacks for the
 * buttons, and mouse callbacks for clicks on the three colour bars.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

/**
 * What the Play dialog's controls call.
 */
public interface InterfacePlay
{
	public void changeLightState(ChangeEvent changeEvent);
	public void changeMusicState(ChangeEvent changeEvent);
	public void changeSoundState(ChangeEvent changeEvent);
	public void changeVolumeState(ChangeEvent changeEvent);
	public void changeLightIntensityState(ChangeEvent changeEvent);
	public void changeMusicVolumeState(ChangeEvent changeEvent);
	public void changePolarity(ChangeEvent changeEvent);
	/**
	 * When the window is closed, PlayWindowListener calls exit with null instead of an event, so
	 * an implementation must check the argument before using it.
	 */
	public void exit(ActionEvent actionEvent);
	public void help(ActionEvent actionEvent);
	public void pause(ActionEvent actionEvent);
	public void play(ActionEvent actionEvent);
	public void stop(ActionEvent actionEvent);
	public void testLight(ActionEvent actionEvent);
	public void searchGlasses(ActionEvent actionEvent);
	/**
	 * The three bar callbacks receive the raw click, so the clicked position can be read from the
	 * event.
	 */
	public void redBarProgressClick(MouseEvent mouseEvent);
	public void greenBarProgressClick(MouseEvent mouseEvent);
	public void blueBarProgressClick(MouseEvent mouseEvent);
}
