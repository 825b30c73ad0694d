/*
 * Static helpers for placing windows and running commands. center does the work for every
 * placement method, and the others only forward to it. close disposes a window and ends the
 * program when no parent is given, and exec runs a command and blocks until it finishes.
 */
package sirius;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.IOException;
import java.util.logging.Level;

import sirius.tools.Log;

/**
 * Umisteni oken a spousteni externich prikazu
 */
public final class WindowHelper {

    private WindowHelper() {
    }

    /** Vycentruje okno na rodice, bez rodice na obrazovku */
    public static void center(Window window, Component parent) {
        Dimension size = window.getSize();
        Point origin;
        Dimension area;
        // A parent that isn't showing has no screen location, so it is treated like no parent, and
        // the whole screen is used instead.
        if (parent != null && parent.isShowing()) {
            origin = parent.getLocationOnScreen();
            area = parent.getSize();
        } else {
            origin = new Point(0, 0);
            area = Toolkit.getDefaultToolkit().getScreenSize();
        }
        // For example, a 400x300 window on a 1920x1080 screen with no parent lands at (760, 390).
        int x = origin.x + (area.width - size.width) / 2;
        int y = origin.y + (area.height - size.height) / 2;
        // A window larger than its area would get a negative coordinate; clamping keeps its
        // top-left corner at 0.
        window.setLocation(Math.max(x, 0), Math.max(y, 0));
    }

    public static void center(Window window) {
        center(window, null);
    }

    public static void centerOn(Window window, Component parent) {
        center(window, parent);
    }

    public static void placeWindow(Window window, Component parent) {
        center(window, parent);
    }

    public static void positionWindow(Window window, Component parent) {
        center(window, parent);
    }

    /** Zavre dialog; bez rodice konci program */
    public static void close(Window window, Component parent) {
        window.dispose();
        if (parent == null) {
            System.exit(0);
        }
    }

    /** Spusti prikaz a pocka na jeho konec (vystup prikazu jde na konzoli, aby se nezablokoval) */
    public static int exec(Runtime runtime, String[] command) throws IOException {
        Process process = new ProcessBuilder(command).inheritIO().start();
        try {
            int code = process.waitFor();
            Log.logger.log(Level.INFO, command[0] + " exit " + code);
            return code;
        } catch (InterruptedException ex) {
            // This restores the interrupt flag for the caller, and -1 marks a command whose end
            // was not awaited.
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
