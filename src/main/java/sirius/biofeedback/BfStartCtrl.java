/*
 * Controls the session start dialog, which is the InterfaceBFStart callback target. initialize
 * loads the background sound list, restores the sliders from AppState.config, fills the session
 * combo from URLTools.listSessions and shows the modal dialog. A single RealTimeControl is created
 * there and shared by every handler: the slider handlers push intensity and volume into it,
 * buttonSearch attaches the serial terminal, and testInt plays a sample. startStop checks that
 * terminal, uploads firmware, requests the chosen session and hands over to the control window.
 * closeApp stores the slider values back into the config before exiting.
 */
package sirius.biofeedback;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

import netbeans.sirius.dialog.BFStart;
import netbeans.sirius.dialog.InterfaceBFStart;

import pcmm.SerialTerminal;
import pcmm.UploadFirmware;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.model.SongListModel;
import sirius.tools.Log;

import sound.stream.GenerateSoundRealTime;

public class BfStartCtrl   implements InterfaceBFStart {

	private BFStart dialog ;

	private RealTimeControl control;
	
	private SessionComboModel sessionModel;
	
	private SongListModel backgroundModel; 
	
	private boolean testing = false;
	private SoundMarketCtrl market = null;
	
    public final void initialize(){
		
		 dialog = new BFStart(null, true, this);
 
		
        backgroundModel = new SongListModel("bg.xml", true);
		dialog.jListSoundBackground.setModel(backgroundModel);
		
		// Index 0 is the "no background" entry. startStop and testInt only add a sound for indexes
		// above 0, reading getSound(index-1).
		dialog.jListSoundBackground.setSelectedIndex(0);
		dialog.jListSoundBackground.addMouseListener(new BfStartMouseListener(this));

		dialog.jLabelChoiceSession.setText(AppState.getMessages().getText("ChoiceSession"));

		dialog.jLabelPCMMInfo.setText("");
		
		dialog.jLabelIntensity.setText(AppState.getMessages().getText("SetMaximIntensity"));
		dialog.jLabelMaxLength.setText(AppState.getMessages().getText("SetMaximLength"));
		dialog.jLabelVolume.setText(AppState.getMessages().getText("SetMaximVolume"));
		dialog.jLabelSoundBackground.setText(AppState.getMessages().getText("SoundBackground"));

 
		// control must exist before the sliders are set below, because setValue can fire the
		// change handlers that call into control.
		control = new RealTimeControl(null,true,dialog.jLabelPCMMInfo);
		
		dialog.addWindowListener( new BfStartWindowListener(this));
		 
		WindowHelper.centerOn(dialog, null);

		// Missing keys fall back to "50". A non-numeric stored value lands in the catch instead.
		try {
			dialog.jSliderIntensity.setValue(Integer.parseInt(AppState.config.getProperty("intensity", "50")));
			dialog.jSliderVolume.setValue(Integer.parseInt(AppState.config.getProperty("volume", "50")));
			dialog.jSliderVolume1.setValue(Integer.parseInt(AppState.config.getProperty("volumeBackground", "50")));
		} catch (NumberFormatException nfe) {
			Log.logger.log(Level.INFO, "parseInt exception - volume, intensity");
			dialog.jSliderIntensity.setValue(50);
			dialog.jSliderVolume.setValue(50);
		}
		
		ListSessions listSessions = URLTools.listSessions();
		
		sessionModel = new SessionComboModel(listSessions);
 
		dialog.jComboBoxSessions.setModel(sessionModel);
		// A session length in minutes, as text. startStop turns "30" into 30*60*1000 = 1,800,000
		// ms.
		dialog.jTextFieldLength.setText("30");


		dialog.jTextFieldLength.setMinimumSize(new Dimension(60,20));
		dialog.jTextFieldLength.setMaximumSize(new Dimension(60,20));
		dialog.jTextFieldLength.setPreferredSize(new Dimension(60,20));

		dialog.jButtonTestIntesity.setText(AppState.getMessages().getText("StartSample"));  
 
		dialog.setVisible(true);
	}
	

	/**
	 * control.stopPlayer runs before System.exit, and the slider values are copied into config
	 * before store writes the file.
	 */
	protected final void closeApp(){
		  
		control.stopPlayer();
		try {
			saveSettings();
			AppState.config.store(new FileOutputStream("config.properties"), "comments"); //$NON-NLS-1$
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		Log.logger.log(Level.INFO, "close"); //$NON-NLS-1$
		dialog.setVisible(false);
		 
		System.exit(0);
	}

	/**
	 * Values are stored as decimal strings, so initialize can read them back with
	 * Integer.parseInt.
	 */
	private void saveSettings() {
		AppState.config.setProperty("intensity", ""+dialog.jSliderIntensity.getValue());
		AppState.config.setProperty("volume", ""+dialog.jSliderVolume.getValue());
		AppState.config.setProperty("volumeBackground", ""+dialog.jSliderVolume1.getValue());
	}


	/**
	 * Only constructs a GenerateSoundRealTime and prints a line; the dialog is never opened.
	 */
	public static void main (String args[]){
		GenerateSoundRealTime gsrt = new GenerateSoundRealTime();
		
		System.out.println("IVolume is interface of gsrt");
		
	}

	public void cancel(ActionEvent e) {
		closeApp();
	}

	/**
	 * Sets intensity twice: the setter applies it now, and the public field holds the raw slider
	 * value.
	 */
	public void changeIntensity(ChangeEvent e) {
		control.setIntensity( dialog.jSliderIntensity.getValue() );
		control.intensity =dialog.jSliderIntensity.getValue();
	}

	public void changeVolume(ChangeEvent e) {
		// Volume is the slider value divided by its range. For a 0 to 100 slider, 50 gives 50/100
		// = 0.5. Channel 0 is the session sound; VolumeBackground uses channel 1.
		control.setChannelVolume(0, (double)dialog.jSliderVolume.getValue()/(dialog.jSliderVolume.getMaximum()-dialog.jSliderVolume.getMinimum()));
		control.maximalVolume= (double)dialog.jSliderVolume.getValue()/(dialog.jSliderVolume.getMaximum()-dialog.jSliderVolume.getMinimum());
	}
	public void VolumeBackground(ChangeEvent e) {
		control.setChannelVolume(1, (double)dialog.jSliderVolume1.getValue()/(dialog.jSliderVolume1.getMaximum()-dialog.jSliderVolume1.getMinimum()));
		control.setMaximalBackgroundVolume((double)dialog.jSliderVolume1.getValue()/(dialog.jSliderVolume1.getMaximum()-dialog.jSliderVolume1.getMinimum()));
	}
	/**
	 * Starts a real session. Several guards return early with a message: a sample still playing,
	 * no connected terminal outside debugMode, or no session selected.
	 */
	public void startStop(ActionEvent e) {
		List backgroundSounds = new ArrayList();
		
		
		if (dialog.jListSoundBackground.getSelectedIndex()>0) {
			backgroundSounds.add( backgroundModel.getSound(dialog.jListSoundBackground.getSelectedIndex()-1) );
		}
		
		Log.logger.log(Level.INFO,"selected background index:"+dialog.jListSoundBackground.getSelectedIndex());
		
		// musicList is set before the isPlaying check, so it changes even when the method returns
		// early.
		control.musicList = backgroundSounds;
		if ( control.isPlaying() ) {
			JOptionPane.showMessageDialog(dialog, AppState.getMessages().getText("testStillRunning") );
			return;
		}
		if (!(AppState.debugMode)&& (control.terminal==null||!control.terminal.isConnected())){
			JOptionPane.showMessageDialog(dialog, dialog.jLabelPCMMInfo.getText() );
			return;
		}		
		// With no session chosen (an empty session list) the combo index is -1.
		if (dialog.jComboBoxSessions.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(dialog, AppState.getMessages().getText("ChoiceSession"));
			return;
		}
		
		// disable buttons
		dialog.jButtonStart.setEnabled(false);
		dialog.jButtonCancel.setEnabled(false);
		dialog.setEnabled(false);
		// Outside debugMode, the firmware upload must finish before the session is requested. The
		// loop polls uf.uploading every 100 ms on the calling thread.
		if (!(AppState.debugMode))
			//upload firmware
			{
			UploadFirmware uf = new UploadFirmware();
			uf.upload(control.terminal.link, dialog, dialog.jLabelPCMMInfo);
			
			while (uf.uploading){
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		// The combo index is used directly as the index into sessionModel.sessions.entries. Each
		// entry is a Map, and its "file" value names the session to request.
		String fileName = (String) ((Map) sessionModel.sessions.entries.get(dialog.jComboBoxSessions.getSelectedIndex())).get("file");
		Log.logger.log(Level.INFO, "filename:" + fileName);
		
		// The background id is taken with the raw list index, not the index-1 used for getSound.
		control.meter.setBfUrlSession(URLTools.requestSession(fileName, AppState.version, 
				AppState.getConfig().getProperty("build"), 
							""+backgroundModel.getSoundId(dialog.jListSoundBackground.getSelectedIndex()),null));
		saveSettings();
		dialog.setVisible(false);
		
		// The 20-minute default stays if the text is not a number. "30" gives 1,800,000 ms.
		long length = 1000*60*20;
		try{
			length = Integer.parseInt(dialog.jTextFieldLength.getText())*60*1000;
		}catch (Exception e2){
		}
		// The entry's "name" value becomes the session title. Intensity and volumes are applied
		// after startSession and before the control window is shown.
		control.startSession((String) ((Map) sessionModel.sessions.entries.get(dialog.jComboBoxSessions.getSelectedIndex())).get("name"),length);
		
		
		control.setIntensity( dialog.jSliderIntensity.getValue() );
		control.intensity =dialog.jSliderIntensity.getValue();
		control.setMaximalBackgroundVolume((double)dialog.jSliderVolume1.getValue()/(dialog.jSliderVolume1.getMaximum()-dialog.jSliderVolume1.getMinimum()));
		
		control.maximalVolume = (double)dialog.jSliderVolume.getValue()/(dialog.jSliderVolume.getMaximum()-dialog.jSliderVolume.getMinimum());
		try {
			control.sessionLength = Integer.parseInt(dialog.jTextFieldLength.getText())*1000*60;
		} 
		catch(NumberFormatException n1){
		}
		control.setVisible(true);
		 
	}

	/**
	 * Toggles a sample on the same RealTimeControl. While it plays, Start is disabled, so
	 * startStop cannot run at the same time. Calling changeIntensity and changeVolume after play
	 * pushes the current slider values into the new sound.
	 */
	public void testInt(ActionEvent e) {
		if (!testing){
			testing = true;
			dialog. jButtonTestIntesity.setText(AppState.getMessages().getText("StopSample"));
			dialog.jButtonStart.setEnabled(false);
			
			List backgroundSounds = new ArrayList();
			 
			
			if (dialog.jListSoundBackground.getSelectedIndex()>0) {
				backgroundSounds.add( backgroundModel.getSound(dialog.jListSoundBackground.getSelectedIndex()-1) );
			}
			
			Log.logger.log(Level.INFO,"selected background index:"+dialog.jListSoundBackground.getSelectedIndex());
			
			control.musicList = backgroundSounds;
			
			control.play();
			changeIntensity(null);
			changeVolume(null);
		}
		else
		{
			testing = false;
			dialog. jButtonTestIntesity.setText(AppState.getMessages().getText("StartSample"));
			dialog.jButtonStart.setEnabled(true);
			control.stopSound();
			
		}
	}

	/**
	 * Checked stores isca "0" and clears AppState.isca, unchecked stores "1". The value reaches the
	 * file only when config is stored on close.
	 */
	public void changePolarity(ChangeEvent e) {
		
		if (dialog.jCheckBoxPolarityCA.isSelected()){
			AppState.isca = false;
			AppState.config.setProperty("isca", "0");
		}else{
			AppState.isca = true;
			AppState.config.setProperty("isca", "1");
		}
		
	}

	public void errorReport(ActionEvent e) {
		BfInfoCtrl bfinfo = new BfInfoCtrl(true);
		bfinfo.showResults(null);
	}

	/**
	 * Each click replaces control.terminal with a new SerialTerminal and starts it. The terminal
	 * reports through jLabelPCMMInfo, and startStop shows that same text when no terminal is
	 * connected.
	 */
	public void buttonSearch(ActionEvent e) {
		control.terminal = new SerialTerminal(dialog.jLabelPCMMInfo);
		control.terminal.start();
	}

	/**
	 * The market controller is created and opened once. Later clicks only show its dialog again.
	 */
	public void buttonDownload(ActionEvent e) {
		if(market == null) {
			market = new SoundMarketCtrl();
			market.open();
		} else {
			market.showDialog(true);
		}
		// bg.xml is read again after the market call returns, so any newly listed sounds show up
		// in the background list.
		backgroundModel = new SongListModel("bg.xml", true);
		dialog.jListSoundBackground.setModel(backgroundModel);
		dialog.jListSoundBackground.updateUI();
		
		Log.logger.log(Level.INFO,"end download"); //$NON-NLS-1$
	}
}
