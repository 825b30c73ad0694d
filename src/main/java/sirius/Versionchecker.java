/*
 * Background thread that asks a server for the newest version number and compares it with
 * AppState.version. Only when the server's number is higher does it download the installer file
 * into the working directory and show a translated notice on the given label. The host comes from
 * the "server" entry of AppState.config, and the two requests run in order: page first, installer
 * second. Any IOException ends the check with a log line and no change on screen.
 */
package sirius;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import sirius.tools.Log;

/**
 * Kontrola nove verze na serveru; novejsi instalator stahne do pracovniho adresare
 */
public class Versionchecker extends Thread {

    private final Frame frame;
    private final JLabel label;
    private final String page;
    private final String installer;

    public Versionchecker(Frame frame, JLabel label, String page, String installer) {
        this.frame = frame;
        this.label = label;
        this.page = page;
        this.installer = installer;
        // As a daemon, a slow or hanging request does not keep the JVM running after the rest of
        // the program ends.
        setDaemon(true);
    }

    @Override
    public void run() {
        String base = "http://" + AppState.config.getProperty("server", "bf.vendor.example") + "/";
        try {
            String answer;
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(base + page).openStream()));
            try {
                answer = reader.readLine();
            } finally {
                reader.close();
            }
            // An empty response, or a version that is not strictly higher, stops here before
            // anything is downloaded; unparseable numbers count as not higher.
            if (answer == null || !isNewer(answer.trim(), AppState.version)) {
                Log.logger.log(Level.INFO, "version " + AppState.version + " is current (server: " + answer + ")");
                return;
            }
            InputStream in = new URL(base + installer).openStream();
            // The download takes the installer's own name in user.dir and overwrites any file
            // already there.
            OutputStream out = new FileOutputStream(new File(System.getProperty("user.dir"), installer));
            try {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            AppState.modified = true;
            final String text = AppState.getResources().translate("NewVersionDownloaded") + " " + answer.trim();
            Log.logger.log(Level.INFO, text);
            // The label and the frame are Swing components, so they are changed on the event
            // thread rather than on this one.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    label.setText(text);
                    frame.repaint();
                }
            });
        } catch (IOException ex) {
            Log.logger.log(Level.INFO, "version check failed: " + ex);
        }
    }

    /** Porovna verze typu 1.09 jako desetinna cisla */
    static boolean isNewer(String candidate, String current) {
        try {
            // For example, "1.10" against "1.09" compares 1.1 with 1.09 and gives true, while
            // equal numbers give false.
            return Double.parseDouble(candidate) > Double.parseDouble(current);
        } catch (NumberFormatException ex) {
            Log.logger.log(Level.INFO, "bad version: " + candidate);
            return false;
        }
    }
}
