/*
 * Keeps application-wide settings and state in static fields shared by every caller. A static
 * initializer loads config.properties from the working directory, sets the default locale from its
 * locale key (cs when absent) and builds the menu Translator. If any step there fails, an empty
 * Properties replaces the config and resources stays null until getResources builds a default
 * Translator. The saved flag drives the window title through the registered editor, tryStart
 * refuses a second start, and getBasePath caches the working directory with the separator chosen
 * by getPathSeparator.
 */
package sirius;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import sirius.tools.Log;

/**
 * Globalni stav a nastaveni aplikace
 */
public final class AppState {
    
    public static String version = "1.09";
    public static String appName = "AVS_editor";
    
    private static boolean running = false;
    private static String fileName = "AVSFile"; // soubor s vlnou
    private static File file = null; // soubor s vlnou
    public static Properties config; // nastaveni editoru
    private static Translator resources;    // menu
    private static boolean saved = false;   // aktualni stav ulozeni
    private static JChartAVSEdit editor = null; // editor
	
    public static boolean showDebug = false;
    public static boolean showLog = false;
    public static boolean fullScreen = false;

    public static String locale = "";
    public static List recentFiles = new ArrayList();
    public static List openFiles = new ArrayList();
    public static boolean modified = false;
    public static String lastPath = "";
    public static String lastFile = "";
    public static boolean autoSave = true;
    public static String title = "";
    public static String language;
    public static boolean isca = true;
	public static boolean debugMode = false;
	public static boolean linux = false;
	public static String login = null;
	private static Frame mainFrame = null;
	private static String basePath = null;
    
    static {
        config = new Properties();
        try {
            Log.logger.log(Level.INFO, "readconfig");
            File file = new File(".");
            Log.logger.log(Level.INFO, "version="+version+"\nAbsolutePath path = " + file.getAbsolutePath());
            Log.logger.log(Level.INFO, "user.dir:"+System.getProperty("user.dir"));
            Log.logger.log(Level.INFO, "user.home:"+System.getProperty("user.home"));

            // Read from user.dir, not the home directory; a missing file throws into the catch
            // below, which leaves locale as the empty string.
            try (FileInputStream in = new FileInputStream(System.getProperty("user.dir")+"/"+"config.properties")) {
                config.load(in);
            }
            locale = config.getProperty("locale");
            if (locale  == null)
                locale = "cs";
            
            // heslo se do logu nevypisuje
            Properties shownConfig = (Properties) config.clone();
            shownConfig.remove("password");
            Log.logger.log(Level.INFO, shownConfig.toString());
            
            Locale.setDefault(new Locale(locale));
            resources = new Translator("menu");
            
        } catch (Exception ex) {
            Log.logger.log(Level.INFO, "new Config");
            config = new Properties();
        }
    }
    
    public static String getAppName() {
        return appName;
    }
    
    public static String getFileName(){
        return fileName;
    }
    
    public static File getFile(){
        return file;
    }
    
    public static Properties getConfig(){
        return config;
    }
    
    public static Translator getResources() {
        // Fallback for when the static initializer failed before assigning resources: a
        // no-argument Translator is built once and then reused.
        if (resources == null) {
            Log.logger.log(Level.INFO, "blbost");
            resources = new Translator();
        }
        return resources;
    }
    
    public static Translator getInstance() {
        return getResources();
    }

    public static Translator getMessages() {
        return getResources();
    }

    public static boolean isSaved(){
        return saved;
    }
    
    public static void setSaved(boolean aSaved){
        // Only a real change touches the title; before setEditor is called the editor is null and
        // only the flag changes.
        if (aSaved != saved){
            saved = aSaved;
            if (editor != null) {
                editor.updateTitle();
            }
        }
    }
    
    public static void setFileName(String aFileName){
        fileName = aFileName;
    }
    
    public static void setFile(File aFile){
        file = aFile;
    }
    
    public static void setConfig(Properties aConfig){
        config = aConfig;
    }
    
    public static void setResources(Translator aResources){
        resources = aResources;
    }
    
    /**
     * An unsaved state gets a leading asterisk, e.g. fileName AVSFile gives * AVSFile until
     * setSaved(true).
     */
    public static String getTitle() {
        String s = "";
        if (saved) {
            s += fileName;
        } else {
            s += "* "+fileName;
        }
        return s;
    }
        
    public static void setEditor(JChartAVSEdit editor) {
        AppState.editor = editor;
    }
	
	/**
	 * Returns true after showing a message when a start already happened in this JVM; otherwise
	 * marks the state running and returns false. The flag is never cleared in this class.
	 */
	public static boolean tryStart() {
		if (running) {
			JOptionPane.showMessageDialog(null, "JAVSEditor je jiz spusten!");
			return true;
		}
		running = true;
		return false;
	}
    
	@Override
	public final String toString() {
		String s = "Version="+version+"\n";
		s += "config.properties:\n"+config.toString();
		return s;
	}
    
	/**
	 * Forward slash when config contains an isLinux key, whatever its value, or when the linux
	 * flag is set; a backslash otherwise.
	 */
	public static String getPathSeparator() {
		if (config.containsKey("isLinux") || linux) {
			return "/";
		}
		return "\\";
	}
	
	public static Frame getMainFrame() {
		return mainFrame;
	}
	
	public static void setMainFrame(Frame aFrame) {
		mainFrame = aFrame;
	}

	/** Get base path */
	public static String getBasePath(){
		// Computed once and cached, so the separator chosen on the first call stays even if linux
		// changes later; after an IOException basePath stays null and the next call tries again.
		if (basePath == null) {
			try {
				basePath = new File(".").getCanonicalPath()+getPathSeparator();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return basePath;
	}
}
