/*
 * Modal dialog that runs a biofeedback session by driving a PlaySound player with a generated
 * audio stream and, when a serial terminal is connected, light stimulation. startSession records
 * the program name and time limit, starts the upload thread, builds the session stream from
 * meter.data and then starts a FeedbackThread. play instead reuses or creates a real-time
 * generator. Both paths go through startPlayback, which creates shared objects on first use and
 * mixes in background music when musicList has entries. setIntensity maps the intensity onto a
 * terminal value and sends it only when that value changes.
 */
package sirius.biofeedback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.SourceDataLine;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

import pcmm.SerialTerminal;

import sirius.AppState;
import sirius.WindowHelper;
import sirius.dialog.components.BGDemo;
import sirius.dialog.components.BackgroundPanel;
import sirius.tools.Log;

import sound.PlaySound;
import sound.QSound;
import sound.stream.ChannelVolumeControl;
import sound.stream.GainControl;
import sound.stream.GenerateMix;
import sound.stream.GenerateMusic;
import sound.stream.GenerateSound3;
import sound.stream.GenerateSoundRealTime;
import sound.stream.StreamBuffer;

public class RealTimeControl extends JDialog
{
  /**
   * Upload queue thread; it is started in startSession and not otherwise used in this class.
   */
  Send2ServerBuffer sendBuffer = new Send2ServerBuffer();


  /**
   * Truncated to int and passed to setIntensity by startPlayback; the default 100 maps to the
   * terminal value 1.
   */
  public double intensity = 100;

  /**
   * Passed to GenerateSound3 and applied to channel 0 of the session stream.
   */
  public double maximalVolume = 0.98;
  public double sessionLength = 99999999.0;

  InputStream stream = null;

  /**
   * Created and started in the constructor; its connection state decides whether light stimulation
   * is enabled and whether setIntensity sends anything.
   */
  public SerialTerminal terminal = null;

  public BfOnlinePanelMeter meter;
  private JFreeChart chart;

  BfSampleStruct[] samples = new BfSampleStruct[20000];
  int sampleIndex = 0;
  int counter = 0;
  public long refreshInterval = 500;


  private boolean playing = false;
  ChartPanel chartPanel;


  private boolean pendingStart = false;

  private SourceDataLine audioLine = null;

  private QSound qSound = null;


  PlaySound player = null;

  long timeLimit;


  private GenerateSoundRealTime realTimeSound = null;

  boolean exitRequested = false;
  private JButton sendButton;
  JButton exitButton;
  private JTextPane infoPane;
  private JPanel westPanel;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JPanel southPanel;
  private JPanel checkPanel;
  JCheckBox refreshCheckBox;
  JCheckBox polarityCheckBox;


  public final void setInfo(String info)
  {
    infoPane.setText(info);

  }

  /**
   * Last value sent to the terminal. It starts at 0, which setIntensity can never produce because
   * vlp is clamped at 1022, so the first connected call always sends.
   */
  private int lastIntensity=0;

  public RealTimeControl(java.awt.Frame parent, boolean modal, JLabel serialPortLabel)
  {
    super(parent,  true);

    // The terminal is started before any UI is built, so it runs as soon as the dialog is
    // constructed.
    terminal = new SerialTerminal(serialPortLabel);
    terminal.start();

    BackgroundPanel backgroundPanel = new BackgroundPanel(new ImageIcon("bg4.jpg").getImage());

    mainPanel = new JPanel(new BorderLayout());
    BGDemo bgd = new BGDemo();
    infoPane = new JTextPane();
    buttonPanel = new JPanel();
    southPanel = new JPanel(new BorderLayout());
    checkPanel = new JPanel();
    exitButton = new JButton();
    sendButton = new JButton();
    westPanel = new JPanel();

    refreshCheckBox = new JCheckBox();
    polarityCheckBox = new JCheckBox();

    refreshCheckBox.setText(AppState.getMessages().getText("noRefreshStressMetter"));

    polarityCheckBox.setText(AppState.getMessages().getText("polarityCC"));
    polarityCheckBox.addActionListener(new IscaToggleListener(this));


    refreshCheckBox.addActionListener(new ShowHideListener(this));



    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    meter=new BfOnlinePanelMeter();
    chart=meter.createChart();
    meter.data.init(20,20);
    chartPanel = new ChartPanel(chart, true, true, true, false, true);
    chartPanel.setPreferredSize(new Dimension(300, 340));
    chartPanel.setMinimumSize(new Dimension(300, 340));
    westPanel.add(infoPane);


    mainPanel.add(westPanel, BorderLayout.WEST);
    mainPanel.add(chartPanel, BorderLayout.CENTER);

    infoPane.setOpaque(false);


    // This takes infoPane out of westPanel, because a Swing component has only one parent;
    // backgroundPanel is the panel the layout below shows.
    backgroundPanel.add(infoPane);

    mainPanel.setBackground(null);
    westPanel.setBackground(null);


    infoPane.setMaximumSize(new Dimension(270, 350));
    infoPane.setPreferredSize(new Dimension(270, 350));
    infoPane.setMinimumSize(new Dimension(270, 350));


    infoPane.setText("<html>\nInicializace mereni\n</html>");
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setLayout(new GridLayout());
    exitButton.setText(AppState.getMessages().getText("Exit"));
    exitButton.addActionListener(new ControlEventListener(this));
    buttonPanel.add(exitButton);

    sendButton.setText(AppState.getMessages().getText("SendInfo"));
    sendButton.addActionListener(new ControlNoopListener(this));
    sendButton.setEnabled(false);


    buttonPanel.add(sendButton);

    checkPanel.setLayout(new GridLayout(2, 1));
    checkPanel.add(polarityCheckBox);
    checkPanel.add(refreshCheckBox);


    southPanel.add(buttonPanel, BorderLayout.SOUTH);

    southPanel.add(checkPanel, BorderLayout.CENTER);


    // The content pane stacks backgroundPanel above southPanel, and both stretch to the full
    // width.
    GroupLayout layout = new GroupLayout(this.getContentPane());

         this.getContentPane().setLayout(layout);
         layout.setHorizontalGroup(
                         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                             .addComponent(backgroundPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                             .addComponent(southPanel, GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                 );
         layout.setVerticalGroup(
                         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(layout.createSequentialGroup()
                         .addComponent(backgroundPanel, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                         .addComponent(southPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                 );


    // pack computes preferred sizes first, then the fixed 600 by 480 size replaces them, and the
    // window cannot be resized.
    pack();
    this.setSize(600, 480);
    this.setResizable(false);
    chartPanel.setRangeZoomable(false);
    chartPanel.setMaximumDrawWidth(300);
    // The chart and the refresh checkbox start hidden; ShowHideListener is attached to that
    // checkbox.
    chartPanel.setVisible(false);
    refreshCheckBox.setVisible(false);
    WindowHelper.placeWindow(this,null);


  }

  @Override
  public void repaint(long time, int x, int y, int width, int height)
  {
    super.repaint(time, x, y, width, height);
  }


  /**
   * Builds the stream that the player consumes and then starts stimulation. A true continueMode
   * reuses or creates the real-time generator; false builds the session stream from meter.data.
   * The audio line, QSound and player are created on the first call and kept for later calls.
   */
  @SuppressWarnings("empty-statement")
  private void startPlayback(boolean continueMode)
  {
    if (audioLine == null)
      audioLine = PlaySound.getSharedLine();

    if (qSound == null)
      qSound = new QSound(3, 3, 1, 0, 4, 0, 0);


    if (player == null)
    {
      player = new PlaySound();
    }

    // an existing real-time generator is only restarted in continue mode
    if (realTimeSound != null && continueMode)
    {
      if (continueMode)
      {
        realTimeSound.reset();


        // With a non-empty musicList the generator is mixed with GenerateMusic over that list;
        // otherwise the generator itself is the stream.
        if (this.musicList.size() > 0)
          this.stream = new GenerateMix(realTimeSound, new GenerateMusic(musicList, true));
        else
          this.stream = realTimeSound;
      }
    }
    else
    {

      // Reached with continueMode true only when no real-time generator exists yet.
      if (continueMode)
      {
        realTimeSound = new GenerateSoundRealTime(player, 0.99, qSound);

        if (this.musicList.size() > 0)
          this.stream = new GenerateMix(realTimeSound, new GenerateMusic(musicList, true));
        else
          this.stream = realTimeSound;

        Log.logger.log(Level.INFO, "QSOUND:" + qSound.pack());
        Log.logger.log(Level.INFO,"GenerateSoundRealTime");
      }
      else
      {
        InputStream str;

        if (this.musicList.size() > 0)
          str = new GenerateMix(new GenerateSound3(meter.data, player, this.getMaximalVolume()), new GenerateMusic(musicList, true));
        else
          str =  new GenerateSound3(meter.data, player, this.getMaximalVolume());

        // The session stream is wrapped in a StreamBuffer that receives the player's light
        // settings.
        stream=new StreamBuffer(str,player.lightSettings);

        Log.logger.log(Level.INFO, "GenerateSound2 - start");

        Log.logger.log(Level.INFO, "getMaximalVolumeBackground = " + this.maximalBackgroundVolume);
        // Channel 1 gets the background volume and channel 0 the maximal volume. Both calls cast
        // the StreamBuffer to ChannelVolumeControl.
        setChannelVolume(1, this.maximalBackgroundVolume);
        setChannelVolume(0, getMaximalVolume());

        Log.logger.log(Level.INFO, "GenerateSound2 - set volume = " + getMaximalVolume());

      }
    }

    // Light is enabled only while the terminal is connected, and the same flag is passed to
    // startStim.
    player.lightEnabled = terminal.isConnected();
    // Sends the current intensity to the terminal before stimulation starts.
    setIntensity(((int) intensity));
    player.startStim(stream, player.lightEnabled, terminal);

    // In debug mode stimulation is stopped right after it has started.
    if (AppState.debugMode)
      player.stopStim();

  }


  public final void stopSound()
  {

    // Throws NullPointerException if no playback has created the player yet.
    player.stopStim();

  }


  public final boolean isPlaying()
  {
    // A missing player, or a stim thread that is stopped or suspended, counts as not playing.
    if (player==null || player.stimThread.isStopped() || player.stimThread.isSuspended())
      return false;
    else
      return true;

  }


  public final void play()
  {
    // Nothing is rebuilt while playback is already running.
    if (player != null && !player.stimThread.isStopped() && !player.stimThread.isSuspended())
      return;

    startPlayback(true);
    // Gain 10 is applied only when the built stream supports GainControl.
    if (stream instanceof GainControl)
    {
      ((GainControl) stream).setGain(10);
    }


  }


  public final void stopPlayer()
  {
    // Does nothing until a playback has created the player and its stim thread.
    if (player != null && player.stimThread != null)
      player.stimThread.requestStop(true);

  }


  public static void main(String args[])
  {

    // Runs the test runner on the Swing event thread.
    java.awt.EventQueue.invokeLater(new BiofeedbackTestRunner());
  }


  /**
   * Order: meter info, time limit, upload thread, playback, then the feedback thread. A Thread can
   * be started only once, so a second call on the same instance throws
   * IllegalThreadStateException.
   */
  public final void startSession(String info, long timeLimit)
  {

    meter.data.setProgramName(info);

    this.timeLimit = timeLimit;

    sendBuffer.start();

    // False selects the session stream built from meter.data, together with the channel volumes.
    startPlayback(false);


      new FeedbackThread(this).start();
  }


  public final void setChannelVolume(int channelIndex, double volume)
  {
    // Ignored until a stream exists. Otherwise the stream must implement ChannelVolumeControl, or
    // the cast throws ClassCastException.
    if (stream != null)
      ((ChannelVolumeControl) stream).setVolume(channelIndex, volume);
  }


  public final void setIntensity(int value)
  {
    if (terminal.isConnected())
    {
      // Uses integer arithmetic. For example, value 50 gives 10000/51 = 196, so vlp is 96 and lv
      // is 927. Value 100 gives 9900, which is clamped to 1022, so lv is 1. Value 0 gives 99 - 100
      // = -1, so lv is 1024. Value 101 divides by zero.
      int vlp=10000 / (101-value)-100;
      if (vlp>1022)
        vlp=1022;

      int lv=1023-vlp;
      // A value equal to the last one sent is neither logged nor resent.
      if (lastIntensity==lv)
        return;
      else
        lastIntensity=lv;

      Log.logger.log(Level.INFO,"setIntensity:"+lv);
      terminal.setPendingValue(lv);
    }

  }

  private double getMaximalVolume()
  {
    // Logs on every read, so one session start logs this value several times.
    Log.logger.log(Level.INFO,"getMaximalVolume = "+this.maximalVolume);
    return this.maximalVolume;
  }


  public final void setMaximalBackgroundVolume(double value)
  {
    this.maximalBackgroundVolume=value;
  }

  // Exit button handler: disables the button, marks the exit and stops the stimulation.
  void exitActionPerformed(ActionEvent event)
  {
    exitButton.setEnabled(false);
    exitRequested = true;
    stopPlayer();
  }

  /**
   * Applied to channel 1 of the session stream; it stays 0.0 unless it is set before startSession.
   */
  private double maximalBackgroundVolume;


  /**
   * Raw list of music entries. When it is non-empty, every stream built in startPlayback is mixed
   * with GenerateMusic over it.
   */
  List musicList = new ArrayList();


}
