/*
 * Main window of an editor for charted sessions that are saved as .avs files. The menu bar, file
 * menu, toolbar and session panel are each built once and cached in fields; later calls return the
 * same instances. The centre of mainPanel shows either the session panel with its create button or
 * a ChartPanel wrapping the JFreeChart from the current JXYPlotPanel; the show and create methods
 * swap them there. Shared state lives in AppState: the saved flag, the current file, the last
 * paths and the recent lists. initialize loads that state from properties, and quit writes it back
 * to config.properties before exiting.
 */
package sirius;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

import sirius.dialog.SelectListMusicDialog;
import sirius.dialog.SelectListSoundsDialog;
import sirius.dialog.SetNewSizeDialog;
import sirius.dialog.Time2Dialog;
import sirius.gui.AvsFileFilter;
import sirius.gui.GraphPopupMenu;
import sirius.gui.JXYPlotPanel;
import sirius.tools.Log;

public class JChartAVSEdit extends JFrame {

   private JPanel mainPanel = null;
   private JMenuBar menuBar = null;
   private JMenu fileMenu = null;
   private JMenu effectsMenu = null;
   private JMenu examplesMenu = null;
   private JMenu toolsMenu = null;
   private JMenu helpMenu = null;
   private JMenuItem openItem = null;
   private JMenuItem example1Item = null;
   private JMenuItem portListItem = null;
   private JMenuItem saveItem = null;
   private JMenuItem saveTxtItem = null;
   private JMenuItem saveAsItem = null;
   private JMenuItem exitItem = null;
   private JPanel chartPanel = null;
   private JPanel statusPanel = null;
   private JLabel statusLabel = null;
   private JToolBar toolBar = null;
   /**
    * The current plot; null until a plot is created or a file is opened. The open, save, play and
    * dialog paths all check it before use.
    */
   JXYPlotPanel plotPanel;
   private JMenuItem generateItem = null;
   private JMenuItem playItem = null;
   private JMenuItem newItem = null;
   private JMenuItem backgroundItem = null;
   private JMenuItem stimSoundItem = null;
   /**
    * This is the same object as AppState.config, so storeSettings writes straight into the shared
    * configuration.
    */
   private Properties properties = AppState.config;
   public Translator translator = AppState.getResources();
   private JFreeChart chart;
   private JMenuItem aboutItem;
   /**
    * Absolute paths of recently opened or saved files, most recent first, stored as rFName0,
    * rFName1 and so on.
    */
   private List recentFiles = new ArrayList(5);
   /**
    * Menu items for recentFiles, indexed from 0 and labelled from 1; a slot is filled only once,
    * the first time it is null.
    */
   private JMenuItem[] recentItems = new JMenuItem[5];
   private JPanel sessionPanel;
   private JButton newSessionButton;
   private JMenuItem closeItem;
   private JMenuItem changeLengthItem;
   /**
    * The dialogs are created on first use and then reused, so they keep their state between
    * openings.
    */
   private SelectListMusicDialog musicDialog = null;
   private SelectListSoundsDialog soundsDialog = null;
   private SetNewSizeDialog sizeDialog = null;
   private JButton playButton;
   /**
    * When true, initialize leaves System.out and System.err alone instead of sending them to
    * avs.log; it must be set before initialize runs.
    */
   private boolean debugMode = false;




   /**
    * Builds the whole bar on the first call only. Later calls, such as the one after Save As,
    * return the cached bar unchanged.
    */
   private JMenuBar createMenuBar() {
      if (this.menuBar == null) {
         this.menuBar = new JMenuBar();
         this.menuBar.add(this.createFileMenu());

         if (this.effectsMenu == null) {
            this.effectsMenu = new JMenu();
            this.effectsMenu.setName("Effects");
            this.effectsMenu.setText(this.translator.translate("Effects"));
            if (this.backgroundItem == null) {
               this.backgroundItem = new JMenuItem();
               this.backgroundItem.setText(this.translator.translate("Background"));
               this.backgroundItem.addActionListener(new BackgroundMenuListener(this));
            }

            this.effectsMenu.add(this.backgroundItem);
            if (this.stimSoundItem == null) {
               this.stimSoundItem = new JMenuItem();
               this.stimSoundItem.setText(this.translator.translate("StimSound"));
               this.stimSoundItem.addActionListener(new StimSoundMenuListener(this));
            }

            this.effectsMenu.add(this.stimSoundItem);
            this.effectsMenu.add(new JSeparator());
            if (this.changeLengthItem == null) {
               this.changeLengthItem = new JMenuItem();
               this.changeLengthItem.setText(this.translator.translate("Changelength"));
               this.changeLengthItem.addActionListener(new ChangeLengthMenuListener(this));
            }

            this.effectsMenu.add(this.changeLengthItem);
            if (this.playItem == null) {
               this.playItem = new JMenuItem();
               this.playItem.setText(this.translator.translate("Play"));
               this.playItem.addActionListener(new PlayMenuListener(this));
            }

            this.effectsMenu.add(this.playItem);
         }

         this.menuBar.add(this.effectsMenu);
         if (this.examplesMenu == null) {
            this.examplesMenu = new JMenu();
            this.examplesMenu.setName("Examples");
            this.examplesMenu.setText(this.translator.translate("Examples"));
            if (this.example1Item == null) {
               this.example1Item = new JMenuItem();
               this.example1Item.setText(this.translator.translate("Example1"));
               this.example1Item.addActionListener(new ExampleMenuListener(this));
            }

            this.examplesMenu.add(this.example1Item);
         }

         this.menuBar.add(this.examplesMenu);
         if (this.toolsMenu == null) {
            this.toolsMenu = new JMenu();
            this.toolsMenu.setName("Tools");
            this.toolsMenu.setText(this.translator.translate("Tools"));
            if (this.portListItem == null) {
               this.portListItem = new JMenuItem();
               this.portListItem.setText(this.translator.translate("PortList"));
               this.portListItem.addActionListener(new PortListMenuListener(this));
            }

            this.toolsMenu.add(this.portListItem);
         }

         this.menuBar.add(this.toolsMenu);
         if (this.helpMenu == null) {
            this.helpMenu = new JMenu();
            this.helpMenu.setText(this.translator.translate("Help"));
            if (this.aboutItem == null) {
               this.aboutItem = new JMenuItem();
               this.aboutItem.setText(this.translator.translate("About"));
               this.aboutItem.addActionListener(new AboutMenuListener(this));
            }

            this.helpMenu.add(this.aboutItem);
         }

         this.menuBar.add(this.helpMenu);
      }

      return this.menuBar;
   }

   /**
    * Builds the File menu once: the document items, then the recent-file items between two
    * separators, then Exit. The Save TXT item is added only when the configuration holds a
    * "superuser" value.
    */
   private JMenu createFileMenu() {
      if (this.fileMenu == null) {
         this.fileMenu = new JMenu();
         this.fileMenu.setName("File");
         this.fileMenu.setText(this.translator.translate("File"));
         if (this.newItem == null) {
            this.newItem = new JMenuItem();
            this.newItem.setText(this.translator.translate("New"));
            this.newItem.addActionListener(new NewMenuListener(this));
         }

         this.fileMenu.add(this.newItem);
         if (this.openItem == null) {
            this.openItem = new JMenuItem();
            this.openItem.setText(this.translator.translate("Open"));
            this.openItem.addActionListener(new OpenMenuListener(this));
         }

         this.fileMenu.add(this.openItem);
         if (this.saveItem == null) {
            this.saveItem = new JMenuItem();
            this.saveItem.setText(this.translator.translate("Save"));
            this.saveItem.addActionListener(new SaveMenuListener(this));
         }

         this.fileMenu.add(this.saveItem);
         if (this.saveAsItem == null) {
            this.saveAsItem = new JMenuItem();
            this.saveAsItem.setText(this.translator.translate("SaveAs"));
            this.saveAsItem.addActionListener(new SaveAsMenuListener(this));
         }

         this.fileMenu.add(this.saveAsItem);
         // Properties.contains looks at the values, not the keys
         if (AppState.config.contains("superuser")) {
            Log.logger.log(Level.INFO, "SUPERUSER");
            if (this.saveTxtItem == null) {
               this.saveTxtItem = new JMenuItem();
               this.saveTxtItem.setText(this.translator.translate("Save TXT"));
               this.saveTxtItem.addActionListener(new SaveTxtMenuListener(this));
            }

            this.fileMenu.add(this.saveTxtItem);
         }

         if (this.closeItem == null) {
            this.closeItem = new JMenuItem();
            this.closeItem.setText(this.translator.translate("Close"));
            this.closeItem.addActionListener(new CloseMenuListener(this));
         }

         this.fileMenu.add(this.closeItem);
         if (this.generateItem == null) {
            this.generateItem = new JMenuItem();
            this.generateItem.setText(this.translator.translate("Generate"));
            this.generateItem.addActionListener(new GenerateMenuListener(this));
         }

         this.fileMenu.add(this.generateItem);
         this.fileMenu.add(new JSeparator());
         int i = 0;

         // i is incremented before use, so the label counts from 1 while the array slot is i-1.
         // For example, the second path gets slot 1 and the label "2 path". The update clause adds
         // each item after its body has run.
         for (Iterator iterator = this.recentFiles.iterator(); iterator.hasNext(); this.fileMenu.add(this.recentItems[i - 1])) {
            String str = (String)iterator.next();
            i++;
            if (this.recentItems[i - 1] == null) {
               this.recentItems[i - 1] = new JMenuItem();
               this.recentItems[i - 1].setText("" + i + " " + str);
               this.recentItems[i - 1].addActionListener(new RecentFileMenuListener(this, str));
            }
         }

         this.fileMenu.add(new JSeparator());
         if (this.exitItem == null) {
            this.exitItem = new JMenuItem();
            this.exitItem.setText(this.translator.translate("Exit"));
            this.exitItem.addActionListener(new ExitMenuListener(this));
         }

         this.fileMenu.add(this.exitItem);
      }

      return this.fileMenu;
   }

   /**
    * Returns to the session panel. If an unsaved plot exists, the user is asked first, and Cancel
    * leaves the chart in place.
    */
   protected final void showSessionPanel() {
      if (this.plotPanel != null && !AppState.isSaved()) {
         int result = this.promptSave();
         if (result == JOptionPane.CANCEL_OPTION) {
            return;
         }
      }

      if (this.chartPanel != null) {
         this.mainPanel.remove(this.chartPanel);
         this.chartPanel = null;
         this.statusLabel.setText("");
      }

      // createSessionPanel adds the panel only when it first creates it, so it is added here again
      // to put it back in the centre after the chart was removed.
      this.mainPanel.add(this.createSessionPanel(), BorderLayout.CENTER);
      this.repaint();
   }

   /**
    * The dialog is given AppState.recentFiles. The selected music is applied only if the dialog
    * was accepted, a plot exists and the dialog's use checkbox is ticked.
    */
   protected final void showMusicDialog() {
      if (this.musicDialog == null) {
         this.musicDialog = new SelectListMusicDialog(this, true, AppState.recentFiles);
      }

      WindowHelper.center(this.musicDialog, this);
      this.musicDialog.setModal(true);
      this.musicDialog.setVisible(true);
      if (this.musicDialog.accepted && this.plotPanel != null) {
         if (this.musicDialog.useCheckBox.isSelected()) {
            this.plotPanel.setMusic(this.musicDialog.selection.getSelectedFile());
         }
      }

   }

   /**
    * Opens the sounds dialog over AppState.openFiles. Its result is not read here.
    */
   protected final void showSoundsDialog() {
      if (this.soundsDialog == null) {
         this.soundsDialog = new SelectListSoundsDialog(this, true, AppState.openFiles);
      }

      WindowHelper.center(this.soundsDialog, this);
      this.soundsDialog.setModal(true);
      this.soundsDialog.setVisible(true);
   }

   /**
    * Changes the length of the current plot. Nothing happens if the dialog is dismissed or no plot
    * exists.
    */
   protected final void showSizeDialog() {
      if (this.sizeDialog == null) {
         this.sizeDialog = new SetNewSizeDialog(this);
      }

      WindowHelper.center(this.sizeDialog, this);
      this.sizeDialog.setModal(true);
      this.sizeDialog.setVisible(true);
      if (this.sizeDialog.accepted) {
         if (this.plotPanel == null) {
            return;
         }

         // 900 is the starting value, but the accepted branch always replaces it with minutes *
         // 60. For example, 20 minutes gives 1200.
         int len = 900;
         if (this.sizeDialog.accepted) {
            len = this.sizeDialog.minutes * 60;
         }

         this.plotPanel.setLength(len);
      }

   }

   /**
    * Asks for the length and frequency first, then for saving the old plot. A Cancel at the save
    * prompt throws the new settings away.
    */
   public final void createPlot() {
      Time2Dialog dia = new Time2Dialog(this);
      WindowHelper.center(dia, this);
      dia.setModal(true);
      dia.setVisible(true);
      if (dia.accepted) {
         int len = 900;
         if (dia.accepted) {
            len = dia.minutes * 60;
         }

         // Only an existing, unsaved plot triggers the prompt. Answering No discards it.
         if (this.plotPanel != null && !AppState.isSaved()) {
            int result = this.promptSave();
            if (result == JOptionPane.CANCEL_OPTION) {
               return;
            }
         }

         // A fresh plot panel replaces the old one, and the session counts as unsaved until it is
         // saved.
         this.plotPanel = new JXYPlotPanel();
         AppState.setSaved(false);
         this.chart = this.plotPanel.createChart(len, dia.frequency);
         // showChartPanel builds a ChartPanel only when chartPanel is null, so the old one must be
         // cleared first for the new chart to be shown.
         if (this.chartPanel != null) {
            this.mainPanel.remove(this.chartPanel);
            this.chartPanel = null;
            this.statusLabel.setText("");
         }

         this.showChartPanel();
         this.updateTitle();
      }

   }

   /**
    * Copies the window state and the recent lists into properties. Nothing is written to disk
    * here; quit does that. Each list is written under its key prefix with a 0-based index.
    */
   private void storeSettings() {
      this.properties.put("locale", AppState.locale);
      int fw = this.getSize().width;
      int fh = this.getSize().height;
      this.properties.put("fw", Integer.valueOf(fw).toString());
      this.properties.put("fh", Integer.valueOf(fh).toString());
      int lx = this.getLocation().x;
      int ly = this.getLocation().y;
      this.properties.put("lx", Integer.valueOf(lx).toString());
      this.properties.put("ly", Integer.valueOf(ly).toString());
      int i = 0;

      Iterator iterator;
      String path;
      // path is assigned in the body and stored in the update clause, so the n-th entry lands
      // under "rFName" + n.
      for (iterator = this.recentFiles.iterator(); iterator.hasNext(); this.properties.put("rFName" + i++, path)) {
         path = (String)iterator.next();
      }

      iterator = AppState.recentFiles.iterator();
      Log.logger.log(Level.INFO, AppState.recentFiles.toString());

      // The File lists are saved as absolute paths, so initialize can rebuild them with new
      // File(path).
      for (i = 0; iterator.hasNext(); this.properties.put("bFName" + i++, path)) {
         File file = (File)iterator.next();
         path = file.getAbsolutePath();
      }

      iterator = AppState.openFiles.iterator();
      Log.logger.log(Level.INFO, AppState.openFiles.toString());

      for (i = 0; iterator.hasNext(); this.properties.put("ssFName" + i++, path)) {
         File file = (File)iterator.next();
         path = file.getAbsolutePath();
      }

      this.properties.put("currentPath", AppState.lastPath);
      this.properties.put("currentPathMP3", AppState.lastFile);
   }

   /**
    * Opens the named file, or asks for one with a chooser when filename is null. A name that does
    * not exist leads to the FileNotFound message and leaves the current plot as it is.
    */
   protected final void openFile(String filename) {
      if (this.plotPanel != null && !AppState.isSaved()) {
         int result = this.promptSave();
         if (result == JOptionPane.CANCEL_OPTION) {
            return;
         }
      }

      File file = null;
      if (filename == null) {
         JFileChooser chooser = new JFileChooser(AppState.lastPath);
         chooser.addChoosableFileFilter(new AvsFileFilter());
         int returnVal = chooser.showOpenDialog(this);
         // Only an approved chooser gets past this point, so file is non-null after the chooser
         // branch.
         if (returnVal != JFileChooser.APPROVE_OPTION) return; // cancelled: nothing to open
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            // lastPath is never null here, because initialize replaces a missing value with "".
            // This comparison relies on that.
            if (!AppState.lastPath.equals(file.getParent())) {
               AppState.lastPath = file.getParent();
            }
         }
      } else {
         file = new File(filename);
         if (!file.exists()) {
            file = null;
         }
      }

      // file can only be null here when a given name did not exist, so the message shows that
      // name.
      if (file == null) {
         Object[] options = new Object[]{this.translator.translate("OK")};
         JOptionPane.showOptionDialog(this, AppState.getResources().translate("FileNotFound") + " " + filename, this.translator.translate("FileNotFound"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
      } else {
         if (this.chartPanel != null) {
            this.mainPanel.remove(this.chartPanel);
            this.chartPanel = null;
            this.statusLabel.setText("");
         }

         this.showChartPanel();
         // With no plot yet, a placeholder chart of 10 by 10 is created and shown. load then fills
         // it from the file.
         if (this.plotPanel == null) {
            this.plotPanel = new JXYPlotPanel();
            this.chart = this.plotPanel.createChart(10, 10);
            this.showChartPanel();
         }

         // The path goes to the front of the recent list before loading. The File menu items are
         // not rebuilt here.
         this.addRecentFile(file.getAbsolutePath());
         this.plotPanel.load(file);
         this.updateTitle();
      }
   }

   protected final void openExample() {
      this.openFile("./examples/relax25.avs");
   }

   /**
    * Moves filename to the front of the list, dropping any earlier copy so each path appears once.
    * For example, [a, b, c] plus b gives [b, a, c], and plus d gives [d, a, b, c].
    */
   private void addRecentFile(String filename) {
      Iterator iterator = this.recentFiles.iterator();

      String str;
      do {
         if (!iterator.hasNext()) {
            this.recentFiles.add(0, filename);
            return;
         }

         str = (String)iterator.next();
      } while(!str.equals(filename));

      this.recentFiles.remove(str);
      this.recentFiles.add(0, filename);
   }

   /**
    * Returns YES_OPTION, NO_OPTION or CANCEL_OPTION. No is the default button. Callers treat only
    * CANCEL_OPTION as "stop".
    */
   private int promptSave() {
      Object[] options = new Object[]{this.translator.translate("Yes"), this.translator.translate("No"), this.translator.translate("Cancel")};
      int result;
      // Yes saves first; saveFile sets the saved flag only when the save went through.
      if ((result = JOptionPane.showOptionDialog(this, this.translator.translate("Qwanttosave"), this.translator.translate("QSave"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) == JOptionPane.YES_OPTION) {
         this.saveFile(false);
         if (!AppState.isSaved()) result = JOptionPane.CANCEL_OPTION; // the save was cancelled, and so is what asked for it
      }

      return result == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : result; // closing the prompt cancels too
   }

   /**
    * Saves to AppState.getFile() unless bySaveAs is true or no file is set; otherwise it asks for
    * a target with a chooser. The saved flag is set only when a save actually ran, which
    * promptSave depends on.
    */
   private void saveFile(boolean bySaveAs) {
      if (this.plotPanel == null) {
         return;
      }

      if (!bySaveAs && AppState.getFile() != null) {
         this.plotPanel.saveTo(AppState.getFile());
      } else {
         JFileChooser chooser = new JFileChooser(AppState.lastPath);
         chooser.setFileFilter(new AvsFileFilter());
         int returnVal = chooser.showSaveDialog(this);
         if (returnVal != JFileChooser.APPROVE_OPTION) return; // cancelled: the session stays unsaved
         if (returnVal == JFileChooser.APPROVE_OPTION) {
            // saveTo returns the path that is recorded as a recent file. The chosen file's folder
            // becomes the start folder for the next chooser.
            this.addRecentFile(this.plotPanel.saveTo(chooser.getSelectedFile()));
            AppState.lastPath = chooser.getSelectedFile().getParent();
         }

         this.setJMenuBar(this.createMenuBar());
      }

      AppState.setSaved(true);
      this.updateTitle();
   }

   /**
    * Wraps chart in a ChartPanel and wires it both ways with plotPanel: the panel gets the
    * ChartPanel, this editor and the chart, and it receives the mouse events itself. Returns null
    * when there is no chart, and returns the existing panel if one is already shown.
    */
   private JPanel showChartPanel() {
      if (this.chartPanel == null) {
         if (this.chart == null) {
            return null;
         }

         ChartPanel gui = new ChartPanel(this.chart, true, true, true, false, true);
         this.plotPanel.chartPanel = gui;
         this.plotPanel.editor = this;
         this.plotPanel.chart = this.chart;
         // Mouse zoom is turned off and the plot panel listens to the mouse itself, so clicks and
         // drags go to the plot editing code rather than to JFreeChart zooming.
         gui.setMouseZoomable(false);
         gui.setPopupMenu(new GraphPopupMenu(this.plotPanel));
         gui.addMouseListener(this.plotPanel);
         gui.addMouseMotionListener(this.plotPanel);
         gui.setMaximumDrawHeight(1300);
         gui.setMaximumDrawWidth(1700);
         this.setMaximumSize(new Dimension(1200, 1600));
         gui.setPreferredSize(new Dimension(1280, 1024));
         this.chartPanel = gui;
         // The session panel and the chart share BorderLayout.CENTER, so the session panel is
         // removed before the chart goes in.
         if (this.sessionPanel != null) {
            this.mainPanel.remove(this.sessionPanel);
         }

         this.mainPanel.add(this.chartPanel, BorderLayout.CENTER);
         this.setContentPane(this.mainPanel);
         this.setVisible(true);
      }

      return this.chartPanel;
   }

   /**
    * Creates the session panel with its new-session button and puts it in the centre on first call
    * only. Later calls return it without adding it.
    */
   private JPanel createSessionPanel() {
      if (this.sessionPanel == null) {
         this.sessionPanel = new JPanel();
         this.newSessionButton = new JButton(this.translator.translate("CreateNewSession"));
         this.newSessionButton.setPreferredSize(new Dimension(180, 180));
         this.newSessionButton.addActionListener(new NewSessionListener(this));
         this.sessionPanel.add(this.newSessionButton, BorderLayout.CENTER);
         this.mainPanel.add(this.sessionPanel, BorderLayout.CENTER);
      }

      return this.sessionPanel;
   }

   /**
    * Built once. The play icon is loaded from a path relative to the working directory.
    */
   private JToolBar createToolBar() {
      if (this.toolBar == null) {
         this.toolBar = new JToolBar();
         this.toolBar.setRollover(false);
         this.toolBar.setFloatable(false);
         this.toolBar.setName("jToolBar");
         ImageIcon icon = new ImageIcon("./icons/playico.png");
         this.playButton = new JButton();
         this.playButton.setIcon(icon);
         this.playButton.setText("");
         this.playButton.setName("jButtonPlay");
         this.playButton.addActionListener(new PlayButtonListener(this));
         this.toolBar.add(this.playButton);
      }

      return this.toolBar;
   }

   /**
    * Uses the no-argument constructor, so debugMode is false and console output goes to avs.log.
    */
   public static void main(String[] args) {
      JChartAVSEdit gui = new JChartAVSEdit();
      gui.setVisible(true);
   }

   public JChartAVSEdit() {
      this.initialize();
   }

   /**
    * Redirects output unless debugging, registers this frame in AppState and loads the stored
    * lists and paths. It then builds the window and starts the version check. The lists must be
    * loaded before buildLayout, because the File menu reads recentFiles when it is built.
    */
   private void initialize() {
      File flLog = new File("avs.log");
      FileOutputStream fosErr = null;

      try {
         // avs.log in the working directory is opened fresh and replaces both System.out and
         // System.err. A failure to open it is only printed, and the console stays in use.
         if (!this.debugMode) {
            fosErr = new FileOutputStream(flLog);
            PrintStream err = new PrintStream(fosErr);
            System.setOut(err);
            System.setErr(err);
         }
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }

      Log.logger.log(Level.INFO, System.getProperty("java.library.path"));
      AppState.setConfig(this.properties);
      AppState.setSaved(true);
      AppState.setEditor(this);
      AppState.setMainFrame(this);
      Log.logger.log(Level.INFO, "config:" + AppState.config.toString());

      String path;
      int i;
      // The loop stops at the first missing key or after the limit. Up to 5 recent paths are read
      // here, and up to 20 entries each for the two File lists below.
      for (i = 0; i < 5 && (path = this.properties.getProperty("rFName" + i)) != null; this.recentFiles.add(path)) {
         ++i;
      }

      for (i = 0; i < 20 && (path = this.properties.getProperty("bFName" + i)) != null; AppState.recentFiles.add(new File(path))) {
         ++i;
      }

      for (i = 0; i < 20 && (path = this.properties.getProperty("ssFName" + i)) != null; AppState.openFiles.add(new File(path))) {
         ++i;
      }

      // A missing path becomes "", so later equals calls and JFileChooser constructors never get
      // null.
      AppState.lastPath = this.properties.getProperty("currentPath");
      if (AppState.lastPath == null) {
         AppState.lastPath = "";
      }

      AppState.lastFile = this.properties.getProperty("currentPathMP3");
      if (AppState.lastFile == null) {
         AppState.lastFile = "";
      }

      // The window does not close by itself. A close request goes to the window listener added in
      // buildLayout.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      this.buildLayout();
      // This must follow buildLayout, because statusLabel is created there.
      Versionchecker vcheck = new Versionchecker(this, this.statusLabel, "version.php", "update.exe");
      vcheck.start();
   }

   /**
    * Shows the given data straight away. It skips initialize, so output is not redirected, nothing
    * is loaded from properties, and AppState's editor and main frame are not set here.
    */
   public JChartAVSEdit(DataXY data) {
      AppState.setConfig(this.properties);
      this.buildLayout();
      this.plotPanel = new JXYPlotPanel();
      this.chart = this.plotPanel.createChart(10, 10);
      this.showChartPanel();
      this.plotPanel.setData(data);
   }

   /**
    * The string "debug" is a flag, not a file name: it turns on debugMode before initialize and
    * opens nothing. Any other value is opened as a file after initialize.
    */
   public JChartAVSEdit(String filename) {
      if (filename.equals("debug")) {
         this.debugMode = true;
      }

      this.initialize();
      if (!filename.equals("debug")) {
         this.openFile(filename);
      }

   }

   public JChartAVSEdit(boolean debug) {
      this.debugMode = debug;
      this.initialize();
   }

   /**
    * Builds the menus, toolbar, status bar and session panel, then sizes and places the frame. It
    * can be called before initialize's loading only at the cost of an empty recent-file menu,
    * since the menu is built once here.
    */
   private void buildLayout() {
      this.addWindowListener(new MainWindowListener(this));
      this.setPreferredSize(new Dimension(600, 600));
      this.setMaximumSize(new Dimension(1600, 1200));
      this.setBounds(30, 59, 600, 600);
      this.setJMenuBar(this.createMenuBar());
      this.toolBar = this.createToolBar();
      this.setIconImage(new ImageIcon("avseditor.png").getImage());
      if (this.mainPanel == null) {
         this.mainPanel = new JPanel();
         this.mainPanel.setLayout(new BorderLayout());
         // The session panel takes the centre first. The status bar goes south and the toolbar
         // north; createToolBar returns the instance that was already built.
         this.createSessionPanel();
         if (this.statusPanel == null) {
            this.statusLabel = new JLabel();
            this.statusLabel.setText(this.translator.translate(""));
            this.statusPanel = new JPanel();
            this.statusPanel.add(this.statusLabel, null);
         }

         this.mainPanel.add(this.statusPanel, BorderLayout.SOUTH);
         this.mainPanel.add(this.createToolBar(), BorderLayout.NORTH);
      }

      this.setContentPane(this.mainPanel);
      this.updateTitle();
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      Toolkit toolkit = Toolkit.getDefaultToolkit();
      int screenHeight;
      int screenWidth;
      int x;
      int y;

      // restore the stored frame bounds, or fall back to 3/4 of the screen, centred
      try {
         // A missing key gives null, and parseInt then throws, so any missing or bad value leads
         // to the fallback.
         screenWidth = Integer.parseInt((String)this.properties.get("fw"));
         screenHeight = Integer.parseInt((String)this.properties.get("fh"));
         x = Integer.parseInt((String)this.properties.get("lx"));
         y = Integer.parseInt((String)this.properties.get("ly"));
      } catch (Exception e) {
         Log.logger.log(Level.INFO, "Spatny data");
         // Fallback example: on a 1920x1080 screen the frame becomes 1440x810 at (240, 135).
         Dimension screenSize = toolkit.getScreenSize();
         screenWidth = (int)(screenSize.getWidth() * 3.0D / 4.0D);
         screenHeight = (int)(screenSize.getHeight() * 3.0D / 4.0D);
         x = (int)(screenSize.getWidth() - screenWidth) / 2;
         y = (int)(screenSize.getHeight() - screenHeight) / 2;
         // This records the size and location the frame has at this moment, from setBounds above,
         // because setSize and setLocation run after it. quit stores them again on exit.
         this.storeSettings();
      }

      this.setSize(screenWidth, screenHeight);
      this.setLocation(x, y);
   }

   /**
    * The whole "name - title" string goes through the translator, not each part on its own.
    */
   public final void updateTitle() {
      this.setTitle(this.translator.translate(AppState.getAppName() + " - " + AppState.getTitle()));
   }

   /**
    * Exits unless the user cancels the save prompt. Before exiting it stores the settings to
    * config.properties, may launch the updater and releases the player.
    */
   public final void quit() {
      // The prompt appears only when the session is unsaved and a chart is shown. A No answer
      // still exits without saving.
      if (AppState.isSaved() || this.chartPanel == null || this.promptSave() != JOptionPane.CANCEL_OPTION) {
         Log.logger.log(Level.INFO, "closing");
         this.storeSettings();

         // The file is written in the working directory. Errors are only printed, and the exit
         // goes ahead.
         try (FileOutputStream out = new FileOutputStream("config.properties")) {
            this.properties.store(out, "comments");
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

         // The updater path is built from user.dir with a backslash separator.
         if (AppState.modified) {
            try {
               Runtime.getRuntime().exec(new String[]{System.getProperty("user.dir") + "\\" + "update.exe"});
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if (this.plotPanel != null && this.plotPanel.player != null) {
            this.plotPanel.player.release();
         }

         // The JVM stops here, so nothing after quit runs.
         System.exit(0);
      }
   }

   public final JLabel getStatusLabel() {
      return this.statusLabel;
   }

   // entry points used by the menu and toolbar listeners
   static void openWithChooser(JChartAVSEdit edit) {
      edit.openFile(null);
   }

   static void playPlot(JChartAVSEdit edit) {
      if (edit.plotPanel != null) {
         edit.plotPanel.play();
      }
   }

   static void generatePlot(JChartAVSEdit edit) {
      if (edit.plotPanel != null) {
         edit.plotPanel.generate();
      }
   }

   /**
    * bySaveAs true always opens the chooser, even when a file is already set.
    */
   static void save(JChartAVSEdit edit, boolean bySaveAs) {
      edit.saveFile(bySaveAs);
   }

   /**
    * Writes text to the current AppState file without asking for a target.
    */
   static void saveText(JChartAVSEdit edit) {
      if (edit.plotPanel != null) {
         edit.plotPanel.saveText(AppState.getFile());
      }
   }
}
