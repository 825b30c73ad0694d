/*
 * Drives the playback dialog. Its check boxes, sliders and buttons control the sound and music
 * volumes of the current stream, the LED intensity and colour sent to the glasses over a serial
 * terminal, and the start, pause, resume and stop of the PlaySound stimulation thread. The
 * constructor builds the dialog and connects or reuses the one static SerialTerminal. open(data)
 * has to come before play, which builds a fresh stream from that data. Settings are written to
 * AppState.config as strings on exit and read back in open, and release frees the thread, the
 * updater and the dialog.
 */
package sound;

import java.awt.Dialog;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;

import javax.swing.JProgressBar;

import netbeans.sirius.dialog.InterfacePlay;
import netbeans.sirius.dialog.Play;

import pcmm.SerialTerminal;

import sirius.AppState;
import sirius.DataXY;
import sirius.dialog.FileListModel;
import sirius.tools.Log;

import sound.stream.ChannelVolumeControl;
import sound.stream.SizedStream;
import sound.stream.StreamBuffer;
import sound.stream.WaveStream;

public class PlayControl implements InterfacePlay {

    Play playDialog;
    PlaySound soundPlayer;
    private DataXY data;
    /**
     * Null until the first play. After that it holds a StreamBuffer, which the volume handlers
     * cast to ChannelVolumeControl and stop casts to SizedStream.
     */
    InputStream currentStream = null;
    private InfoUpdater dialogThread = null;
    /**
     * Static, so every PlayControl shares one connection; testLight and searchGlasses replace it.
     */
    static SerialTerminal glassesTerminal;
    /**
     * The last value sent to the terminal, so repeated slider events with the same result send
     * nothing.
     */
    private int lastIntensity = 0;
    /**
     * Set by pause, so the next play resumes the thread instead of building a new stream.
     */
    private boolean paused = false;

    /**
     * Each slider is enabled only while its check box is ticked. Play is disabled when none of the
     * three is ticked.
     */
    private void updateControls() {
        playDialog.jSliderLight.setEnabled(playDialog.jCheckBoxLight.isSelected());
        playDialog.jSliderMusicVolume.setEnabled(playDialog.jCheckBoxMusic.isSelected());
        playDialog.jSliderVolume.setEnabled(playDialog.jCheckBoxSound.isSelected());
        if (!playDialog.jCheckBoxLight.isSelected() && !playDialog.jCheckBoxMusic.isSelected() && !playDialog.jCheckBoxSound.isSelected()) {
            playDialog.jButtonPlay.setEnabled(false);
        } else {
            playDialog.jButtonPlay.setEnabled(true);
        }
    }

    @Override
    public void changeLightState(javax.swing.event.ChangeEvent changeEvent) {
        updateControls();
    }

    @Override
    public void changeMusicState(javax.swing.event.ChangeEvent changeEvent) {
        updateControls();
    }

    @Override
    public void changeSoundState(javax.swing.event.ChangeEvent changeEvent) {
        updateControls();
    }

    @Override
    public void changeVolumeState(javax.swing.event.ChangeEvent changeEvent) {
        if (currentStream != null) {
            ChannelVolumeControl sink = (ChannelVolumeControl) currentStream;
            // Channel 0 is the sound. Its volume is the slider value divided by the slider span;
            // for example, 50 on a 0..100 slider gives 0.5.
            sink.setVolume(0, (double) playDialog.jSliderVolume.getValue() / (playDialog.jSliderVolume.getMaximum() - playDialog.jSliderVolume.getMinimum()));
        }
    }

    @Override
    public void changeLightIntensityState(javax.swing.event.ChangeEvent changeEvent) {
        // Nothing is sent while the glasses are not connected.
        if (glassesTerminal.isConnected()) {
            // Map the slider position to an LED value, inverted for the other polarity
            int valueLeds = (10000 / (101 - playDialog.jSliderLight.getValue())) - 100;

            // The mapping is steep near the top. A slider value of 40 gives 10000/61 = 163, minus
            // 100 is 63. A value of 90 gives 909 - 100 = 809, and 95 gives 1666, which is clamped
            // to 1022. A value of 0 gives 99 - 100 = -1, which is clamped to 0. A slider value of
            // 101 would divide by zero.
            if (valueLeds > 1022) {
                valueLeds = 1022;
            }
            if (valueLeds < 0) {
                valueLeds = 0;
            }

            if (AppState.isca) {
                // With CA polarity, 0 becomes 1023 and 1022 becomes 1.
                valueLeds = 1023 - valueLeds;
            }
            if (lastIntensity != valueLeds) {
                glassesTerminal.setPendingValue(valueLeds);
                lastIntensity = valueLeds;
            }


        }
    }

    @Override
    public void changeMusicVolumeState(javax.swing.event.ChangeEvent changeEvent) {
        if (currentStream != null) {
            ChannelVolumeControl sink = (ChannelVolumeControl) currentStream;

            // Channel 1 is the background music, scaled the same way as channel 0.
            sink.setVolume(1, (double) playDialog.jSliderMusicVolume.getValue() / (playDialog.jSliderMusicVolume.getMaximum() - playDialog.jSliderMusicVolume.getMinimum()));
        }
    }

    @Override
    public void exit(java.awt.event.ActionEvent actionEvent) {
        // Suspends the stimulation rather than ending it, and pauses the updater.
        playDialog.setVisible(false);
        if (soundPlayer.stimThread != null) {
            soundPlayer.stimThread.setSuspended(true);
        }
        if (dialogThread != null) {
            dialogThread.isPause = true;
        }
        // Booleans and slider values are stored as strings, the form that open parses with
        // Boolean.valueOf and Integer.valueOf.
        AppState.config.put("isca", playDialog.jRadioButtonPolarityCA.isSelected() ? "1" : "0");
        AppState.config.put("PlayControl_jCheckBoxLight", "" + playDialog.jCheckBoxLight.isSelected());
        AppState.config.put("PlayControl_jCheckBoxLight", "" + playDialog.jCheckBoxLight.isSelected());
        AppState.config.put("PlayControl_jCheckBoxMusic", "" + playDialog.jCheckBoxMusic.isSelected());
        AppState.config.put("PlayControl_jCheckBoxSound", "" + playDialog.jCheckBoxSound.isSelected());
        AppState.config.put("PlayControl_jSliderLight", "" + playDialog.jSliderLight.getValue());
        AppState.config.put("PlayControl_jSliderMusicVolume", "" + playDialog.jSliderMusicVolume.getValue());
        AppState.config.put("PlayControl_jSliderVolume", "" + playDialog.jSliderVolume.getValue());

        Log.logger.log(Level.INFO, "PlayControl - exit");
    }

    @Override
    public void help(java.awt.event.ActionEvent actionEvent) {

    }

    @Override
    public void pause(java.awt.event.ActionEvent actionEvent) {
        // Without a stimulation thread nothing happens, and the Pause button stays enabled.
        if (soundPlayer.stimThread != null) {
            soundPlayer.stimThread.pause();
            paused = true;
            playDialog.jButtonPause.setEnabled(false);
        }
    }

    @Override
    public void play(java.awt.event.ActionEvent actionEvent) {
        if (soundPlayer.stimThread != null) {
            // Hands the current terminal to the stimulation thread, so a terminal replaced by
            // testLight or searchGlasses is used from now on.
            PlayStimThread.terminal = glassesTerminal;


        }

        // After a pause only the thread is resumed; the stream and the check boxes are left as
        // they are.
        if (paused) {
            paused = false;
            playDialog.jButtonPause.setEnabled(true);
            if (soundPlayer.stimThread != null) {
                soundPlayer.stimThread.unpause();
            }

            return;
        } else {
            playDialog.jButtonPause.setEnabled(true);
        }
        Log.logger.log(Level.INFO, "START");
        boolean playMusic;
        boolean playSound = playDialog.jCheckBoxSound.isSelected();
        playDialog.jCheckBoxSound.setEnabled(false);
        playMusic = playDialog.jCheckBoxMusic.isSelected();
        playDialog.jCheckBoxMusic.setEnabled(false);
        playDialog.jCheckBoxLight.setEnabled(false);
        playDialog.jButtonStop.setEnabled(true);

        // With sound off the volume slider is set to 0, so the sound channel of the new stream is
        // silent.
        if (!playDialog.jCheckBoxSound.isSelected()) {
            playDialog.jSliderVolume.setValue(0);
        }
        playDialog.jSliderVolume.setEnabled(playDialog.jCheckBoxSound.isSelected());
        // A new stream is built on every fresh start, so the volumes are applied to it again
        // below.
        WaveStream stream = data.createStream(soundPlayer, playDialog, playMusic);
        currentStream = (new StreamBuffer(stream, soundPlayer.lightSettings));

        // startStim is called only when no thread exists, none is running, or the last one has
        // finished.
        if (soundPlayer.stimThread == null || PlayStimThread.running == false || soundPlayer.stimThread.isFinished()) {
            Log.logger.log(Level.INFO, "PlayControl startStim");
            soundPlayer.startStim(currentStream, playDialog.jCheckBoxLight.isSelected(), glassesTerminal);
        }
        // Pushes the current slider values to the new stream and to the glasses.
        changeLightIntensityState(null);
        changeMusicVolumeState(null);
        changeVolumeState(null);
    }

    @Override
    public void stop(java.awt.event.ActionEvent actionEvent) {
        // Requires an earlier play, because the rewind below casts currentStream, which is null
        // until then.
        if (soundPlayer.stimThread != null) {
            soundPlayer.stimThread.setSuspended(true);
        }

        paused = false;
        playDialog.jButtonPause.setEnabled(false);
        playDialog.jButtonStop.setEnabled(false);
        playDialog.jCheckBoxSound.setEnabled(true);
        playDialog.jCheckBoxMusic.setEnabled(true);
        playDialog.jCheckBoxLight.setEnabled(true);
        ((SizedStream) currentStream).rewind();
        playDialog.jLabelTime.setText(WaveStream.formatTime(0, data.getTotalTime()));
        Log.logger.log(Level.INFO, "STOP - interrupt - " + WaveStream.formatTime(0, data.getTotalTime()));
    }

    @Override
    public void testLight(java.awt.event.ActionEvent actionEvent) {
        // Reconnects only when the terminal is disconnected; a connected terminal is left alone.
        if (!glassesTerminal.isConnected()) {
            glassesTerminal.interrupt();
            glassesTerminal = new SerialTerminal(playDialog.jLabelInfoGlasses);
            glassesTerminal.start();
        }
    }

    public PlayControl() {
        Log.logger.log(Level.INFO, "PlayControl - polarity:" + AppState.config.getProperty("isca"));
        // A missing or "0" value of "isca" leaves AppState.isca false. Any other value sets it.
        if (AppState.config.getProperty("isca", "0").equals("0")) {
            AppState.isca = false;
        } else {
            AppState.isca = true;
        }


        soundPlayer = new PlaySound();
        playDialog = new Play(null, true, this);
        playDialog.jButtonStop.setEnabled(false);
        playDialog.jButtonPause.setEnabled(false);
        playDialog.jRadioButtonPolarityCA.setSelected(AppState.isca);
        playDialog.jLabelAVSName.setText(AppState.getTitle());
        // Set before the terminal below updates it, so a reused connected terminal shows as such.
        playDialog.jLabelInfoGlasses.setText(AppState.getResources().getString("GlassesNotConnected"));
        // The first PlayControl creates and starts the terminal. Later ones reuse it and only
        // point it at their own label.
        if (glassesTerminal == null) {
            glassesTerminal = new SerialTerminal(playDialog.jLabelInfoGlasses);
            glassesTerminal.start();
        } else {
            glassesTerminal.setStatusLabel(playDialog.jLabelInfoGlasses);
            glassesTerminal.updateConnectionLabel();
        }
        playDialog.jLabelDescribeGlasses.setText("");
        playDialog.jLabelLight.setText(AppState.getResources().getString("Light"));
        playDialog.jLabelVolume.setText(AppState.getResources().getString("Volume"));
        playDialog.jCheckBoxLight.setText(AppState.getResources().getString("Light"));
        playDialog.jCheckBoxLight.setEnabled(true);
        playDialog.jCheckBoxSound.setText(AppState.getResources().getString("Sound"));
        playDialog.jCheckBoxMusic.setText(AppState.getResources().getString("Background"));
        playDialog.jLabelMusic.setText(AppState.getResources().getString("Music"));
        playDialog.jButtonStop.setToolTipText("Stop");
    }

    public static void main(String[] args) {
        // Test entry point: loads a data file from a fixed path after init(10, 10) and opens the
        // dialog on it.
        String plFile = "C:\\Documents and Settings\\user\\Dokumenty\\test.avs";

        File f = new File(plFile);
        DataXY nd = new DataXY();
        nd.init(10, 10);
        nd.load(f);

        PlayControl pc = new PlayControl();
        pc.open(nd);
    }

    public final void open(DataXY data) {
        this.data = data;

        playDialog.jLabelTime.setText(WaveStream.formatTime(0, data.getTotalTime()));
        // The updater is created once per PlayControl and started only while its isAlive flag is
        // false. A paused updater is resumed.
        if (dialogThread == null) {
            dialogThread = new InfoUpdater(this);
        }
        if (!dialogThread.isAlive) {
            dialogThread.start();
        }

        if (dialogThread.isPause) {
            dialogThread.isPause = false;
        }
        Log.logger.log(Level.INFO, "START PLAY DIALOG");
        playDialog.jTextAreaInfo.setText("");
        playDialog.jTextAreaInfo.setAutoscrolls(false);
        // These defaults (light off, intensity 40) apply when no saved value exists.
        playDialog.jCheckBoxLight.setSelected(false);
        playDialog.jSliderLight.setValue(40);
        if (AppState.config.containsKey("PlayControl_jCheckBoxLight")) {
            Object obj = AppState.config.get("PlayControl_jCheckBoxLight");
            boolean jCheckBoxLight_selected = Boolean.valueOf((String) obj).booleanValue();
            Log.logger.log(Level.INFO, "PlayControl_jCheckBoxLight:" + jCheckBoxLight_selected);
            playDialog.jCheckBoxLight.setSelected(jCheckBoxLight_selected);
        }

        if (AppState.config.containsKey("PlayControl_jCheckBoxMusic")) {
            Object obj = AppState.config.get("PlayControl_jCheckBoxMusic");
            boolean jCheckBoxMusic_selected = Boolean.valueOf((String) obj).booleanValue();
            playDialog.jCheckBoxMusic.setSelected(jCheckBoxMusic_selected);
        }

        if (AppState.config.containsKey("PlayControl_jCheckBoxSound")) {
            Object obj = AppState.config.get("PlayControl_jCheckBoxSound");
            boolean jCheckBoxSound_selected = Boolean.valueOf((String) obj).booleanValue();
            playDialog.jCheckBoxSound.setSelected(jCheckBoxSound_selected);
        }

        if (AppState.config.containsKey("PlayControl_jSliderLight")) {
            Object obj = AppState.config.get("PlayControl_jSliderLight");
            int jValue = Integer.valueOf((String) obj).intValue();
            playDialog.jSliderLight.setValue(jValue);
        }

        if (AppState.config.containsKey("PlayControl_jSliderMusicVolume")) {
            Object obj = AppState.config.get("PlayControl_jSliderMusicVolume");
            int jValue = Integer.valueOf((String) obj).intValue();
            playDialog.jSliderMusicVolume.setValue(jValue);
        }

        if (AppState.config.containsKey("PlayControl_jSliderVolume")) {
            Object obj = AppState.config.get("PlayControl_jSliderVolume");
            int jValue = Integer.valueOf((String) obj).intValue();
            playDialog.jSliderVolume.setValue(jValue);
        }

        // Before the first play currentStream is null, so only the light intensity takes effect
        // here.
        changeLightIntensityState(null);
        changeMusicVolumeState(null);
        changeVolumeState(null);

        FileListModel listModel = new FileListModel(AppState.recentFiles, true);
        playDialog.jListFiles.setModel(listModel);
        // Shown last, once every control holds its restored value.
        playDialog.setVisible(true);



    }

    /** Releases what the player holds: the stimulation, the info updater and the dialog. */
    public final void release() {
        // stopStim only suspends the stimulation thread; for the updater, only its isAlive flag is
        // cleared.
        soundPlayer.stopStim();
        if (dialogThread != null) {
            dialogThread.isAlive = false;
        }
        playDialog.dispose();
    }

    public final Dialog getDialog() {
        return playDialog;
    }

    public final void resetLight() {
        if (soundPlayer == null) {
            return;
        }
        if (soundPlayer.stimThread == null) {
            return;
        }

        // Each missing piece makes this method do nothing.
        if (PlayStimThread.terminal == null) {
            return;
        }
        if (PlayStimThread.terminal.isConnected()) {
            // Sends the reset character and then waits 100 ms. An interrupt during the wait is
            // only printed.
            PlayStimThread.terminal.sendChar('r');
            try {
                Thread.sleep(100);                 //1000 milliseconds is one second.
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }

    }

    @Override
    public void changePolarity(javax.swing.event.ChangeEvent changeEvent) {
        // Stored as the constructor reads it and exit writes it: CA selected is "1".
        if (playDialog.jRadioButtonPolarityCA.isSelected()) {
            // The new polarity reaches the glasses with the next intensity change, since
            // changeLightIntensityState reads AppState.isca.
            AppState.isca = true;
            AppState.config.setProperty("isca", "1");
        } else {
            AppState.isca = false;
            AppState.config.setProperty("isca", "0");

        }

        Log.logger.log(Level.INFO, "changePolarity: Config.isca = " + AppState.isca);

    }

    @Override
    public void searchGlasses(java.awt.event.ActionEvent actionEvent) {
        // As in testLight, the previous terminal is interrupted before it is replaced.
        glassesTerminal.interrupt();
        // Unlike testLight, this reconnects even when the terminal is connected.
        glassesTerminal = new SerialTerminal(playDialog.jLabelInfoGlasses);
        glassesTerminal.start();
    }

    private void setBarLevel(int yPos, JProgressBar bar) {


        // Y is measured from the top, so a click at the top gives 100. On a 200-pixel bar, y = 10
        // gives 100 - 5 = 95, which snaps to 100, and y = 190 gives 5, which snaps to 0.
        int barLevel = 100 - ((yPos * 100) / bar.getHeight());

        if (barLevel > 93) {
            barLevel = 100;
        }
        if (barLevel < 8) {
            barLevel = 0;
        }
        bar.setValue(barLevel);

        // All three bar values are sent together, whichever bar was clicked.
        if (glassesTerminal.isConnected()) {
            int r;
            int g;
            int b;
            r = playDialog.jProgressBarRed.getValue();
            g = playDialog.jProgressBarGreen.getValue();
            b = playDialog.jProgressBarBlue.getValue();
            glassesTerminal.setParams(r, g, b);
        }

    }

    @Override
    public void redBarProgressClick(java.awt.event.MouseEvent mouseEvent) {

        Log.logger.log(Level.INFO, "mouse position:" + mouseEvent.getX());
        Log.logger.log(Level.INFO, "bar size:" + playDialog.jProgressBarRed.getWidth());

        // The level is taken from the vertical position; the logged X and width are not used for
        // it.
        setBarLevel(mouseEvent.getY(), playDialog.jProgressBarRed);

    }

    @Override
    public void blueBarProgressClick(java.awt.event.MouseEvent mouseEvent) {

        setBarLevel(mouseEvent.getY(), playDialog.jProgressBarBlue);


    }

    @Override
    public void greenBarProgressClick(java.awt.event.MouseEvent mouseEvent) {

        setBarLevel(mouseEvent.getY(), playDialog.jProgressBarGreen);


    }


}
