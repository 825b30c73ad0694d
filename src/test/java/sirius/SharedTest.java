/*
 * Tests Translator lookups and the Versionchecker against a local HttpServer. serve starts a
 * server on a free port that answers paths ending in .php with the given version text and any
 * other path with a fixed installer body, and points the server config at it; check runs a checker
 * thread and waits up to 10 s. stop shuts the server, deletes any update.exe in the working
 * directory and clears AppState.modified, so the tests don't see each other's results.
 */
package sirius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SharedTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        new File("update.exe").delete();
        AppState.modified = false;
    }

    @Test
    public void translatorGivesTheBundleTextOrTheKeyItself() {
        Translator translator = new Translator("menu");
        assertEquals("Create new session", translator.translate("CreateNewSession"));
        assertEquals("Save TXT", AppState.getResources().getString("Save TXT"));
        // A key with no bundle entry comes back unchanged, the empty key included.
        assertEquals("AVS_editor - * AVSFile", translator.translate("AVS_editor - * AVSFile"));
        assertEquals("", translator.translate(""));
        assertEquals("OK", AppState.getMessages().getText("OK"));
    }

    private void serve(final String version) throws IOException {
        // Port 0 lets the system choose a free port, read back after start for the server config.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The version request ends in .php; every other path is answered as the installer
                // download.
                byte[] body = exchange.getRequestURI().getPath().endsWith(".php") ? version.getBytes() : "MZinstaller".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        AppState.config.setProperty("server", "127.0.0.1:" + server.getAddress().getPort());
    }

    private JLabel check() throws InterruptedException {
        JLabel label = new JLabel("status");
        Versionchecker checker = new Versionchecker(new JFrame(), label, "version.php", "update.exe");
        checker.start();
        // The checker is given at most 10 s; the test then asserts on whatever state it reached.
        checker.join(10000);
        return label;
    }

    @Test
    public void versionCheckDownloadsANewerInstaller() throws Exception {
        // The test expects 1.10 to count as newer than the running version, so the checker
        // downloads update.exe and sets modified.
        serve("1.10\n");
        check();
        assertTrue(AppState.modified);
        assertEquals("MZinstaller", new String(Files.readAllBytes(new File("update.exe").toPath())));
    }

    @Test
    public void versionCheckKeepsTheCurrentVersion() throws Exception {
        // Serving the running version: no download, the label keeps its text and modified stays
        // false.
        serve(AppState.version);
        assertEquals("status", check().getText());
        assertFalse(AppState.modified);
        assertFalse(new File("update.exe").exists());
    }
}
