/*
 * Routes the Play dialog's events to the InterfacePlay controller by comparing each event's source
 * with the dialog's component fields. One instance is the action listener for the six buttons, the
 * change listener for the checkboxes, sliders and the CA radio button, and, through MouseAdapter,
 * the mouse listener for the three colour bars. No chain has a final else, so a source that
 * matches nothing is ignored.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands each control's event of the Play dialog to its InterfacePlay method.
 */
final class PlayListener extends MouseAdapter implements ActionListener, ChangeListener {

	private Play play;
	private InterfacePlay control;

	PlayListener(Play play, InterfacePlay control) {
		super();
		this.play = play;
		this.control = control;
	}

	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == play.jButtonPlay)
			control.play(e);
		else if (source == play.jButtonPause)
			control.pause(e);
		else if (source == play.jButtonStop)
			control.stop(e);
		else if (source == play.jButtonHelp)
			control.help(e);
		else if (source == play.jButtonTestLight)
			control.testLight(e);
		else if (source == play.jButtonSearchGlasses)
			control.searchGlasses(e);
	}

	/**
	 * Checkbox models fire here on rollover and press as well as on selection, and the CA branch
	 * also runs when selecting CC deselects CA. The controller can therefore be called without any
	 * change in the selected state.
	 */
	public final void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == play.jCheckBoxSound)
			control.changeSoundState(e);
		else if (source == play.jCheckBoxMusic)
			control.changeMusicState(e);
		else if (source == play.jCheckBoxLight)
			control.changeLightState(e);
		else if (source == play.jSliderVolume)
			control.changeVolumeState(e);
		else if (source == play.jSliderMusicVolume)
			control.changeMusicVolumeState(e);
		else if (source == play.jSliderLight)
			control.changeLightIntensityState(e);
		else if (source == play.jRadioButtonPolarityCA)
			control.changePolarity(e);
	}

	/**
	 * Only clicks are handled; the other MouseAdapter methods do nothing. A click is a press and
	 * release without movement, so a drag across a bar does not reach the controller.
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		Object source = e.getSource();
		if (source == play.jProgressBarRed)
			control.redBarProgressClick(e);
		else if (source == play.jProgressBarGreen)
			control.greenBarProgressClick(e);
		else if (source == play.jProgressBarBlue)
			control.blueBarProgressClick(e);
	}
}
