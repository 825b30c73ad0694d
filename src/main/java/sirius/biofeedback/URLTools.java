/*
 * Handles all client-server HTTP traffic through static state: a base URL, an optional HTTP proxy,
 * a session cookie and one shared response buffer. Every public call builds a POST body and goes
 * through request. request opens the connection, writes the body, captures the first Set-Cookie
 * header and reads the reply lines into responseLines and responseCount. Those stay valid only
 * until the next request overwrites them, so callers must read them first, and all threads share
 * the same buffer. login also sets the user name that later requests send in the Cookie header.
 */
package sirius.biofeedback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import sirius.AppState;
import sirius.tools.Log;

public class URLTools {

    /**
     * Holds the name=value part of the first Set-Cookie header received; it is null until a reply
     * supplies one.
     */
    private static String cookie = null;
    /**
     * Prefix for every request URL; setHost replaces the host part and keeps the /AVS_BF2/ path.
     */
    private static String baseUrl = "http://localhost:8080/AVS_BF2/";
    private static URL url;
    private static URLConnection connection;
    private static String userName = "guest";
    final static private int resBufferSize = 500;
    /**
     * Shared reply buffer: at most 499 lines are kept, so there is always a slot left for the null
     * that marks the end.
     */
    private static String[] responseLines = new String[resBufferSize];
    /**
     * Number of lines stored by the last request that got as far as reading its reply.
     */
    private static int responseCount = 0;
    static private String statusMessage;
    /**
     * A null value means connections are made directly, without a proxy.
     */
    static private SocketAddress proxyAddress = null;

    /**
     * Returns the shared buffer, or null when the URL is malformed, any IO error occurs, or no
     * cookie exists yet and the reply sets none. withoutExt leaves off the .jsp suffix; for
     * example, uri "login" becomes baseUrl + "login.jsp".
     */
    private static String[] request(String uri, String postData, boolean withoutExt) {
        try {
            BufferedWriter wr;

            if (withoutExt) url = new URL(baseUrl + uri);
            else url = new URL(baseUrl + uri + ".jsp");
            if (proxyAddress != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                connection = url.openConnection(proxy);
            } else {
                connection = url.openConnection();
            }

            // Until a cookie exists, neither the Cookie nor the Referer header is sent.
            if (cookie != null) {
                connection.setRequestProperty("Cookie", "login_name=" + userName + ";" + cookie);
                connection.setRequestProperty("Referer", baseUrl + "bf.jsp?gsr=123");
            }
            // Send POST output.
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.connect();
            // Reading the headers below sends the request, so the whole body must be written and
            // flushed first.
            wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            wr.write(postData);
            wr.flush();
            if (cookie == null) { // nemame este cookie
                // If the first reply has no Set-Cookie header, the request counts as failed and
                // the reply body is never read.
                cookie = connection.getHeaderField("Set-Cookie");
                if (cookie == null) {
                    return null;
                }
                // Keeps only the text before the first ';'; for example, "id=abc; Path=/" becomes
                // "id=abc".
                cookie = cookie.substring(0, cookie.indexOf(';'));
                Log.logger.log(Level.INFO, cookie);
            }

            // Get response data.
            InputStreamReader isr;
            BufferedReader br;

            isr = new InputStreamReader(connection.getInputStream());
            br = new BufferedReader(isr);
            String line;
            responseCount = 0;
            while ((line = br.readLine()) != null) {
                // Lines past the 499th are still read but dropped.
                if (responseCount + 1 < resBufferSize) {
                    responseLines[responseCount++] = line + "";
                }

            }
            // The null marks the end for callers. Slots after it may still hold lines from an
            // earlier, longer reply.
            responseLines[responseCount] = null;

            wr.close();
            br.close();
            // Returns the shared array itself, so its contents change on the next request.
            return responseLines;
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

    }

    /**
     * Posts the URL-encoded user name and second argument. Success needs the second reply line to
     * be exactly "ok"; for example, the lines "", "ok" log in. statusMessage records which of the
     * three outcomes happened.
     */
    public static boolean login(String username, String heslo) {
        userName = username;
        String[] response;
        String postData = "login=" + UrlEncoder.encode(username) + "&heslo=" + UrlEncoder.encode(heslo) + "&prihlasit=prihlas";
        if ((response = request("login", postData, false)) == null) {
            statusMessage = "Error connection";
            return false;
        } else {
            for (int i = 0; i < responseCount; i++) {
                Log.logger.log(Level.INFO, "##" + responseLines[i]);
            }

            if (responseCount > 1 && responseLines[1].equals("ok")) {
                statusMessage = "Connected";
                return true;
            }
            statusMessage = "Wrong username or password";
            return false;
        }

    }

    public static String getStatus() {
        return statusMessage;
    }

    public static void main(String[] args) {
    }

    /**
     * Passes the reply, which may be null, straight to the ListSessions constructor.
     */
    public static ListSessions listSessions() {
        String postData = "lang=" + AppState.locale;
        String[] response = request("list", postData, false);
        return new ListSessions(response);
    }

    public static String[] requestSession(String sesId, String version, String build, String background, String interval) {
        Log.logger.log(Level.INFO, "Request session -file=" + sesId + "&version=" + version + "&build=" + build + "&bg=" + background
                + "&other=" + null);

        // These values are not URL-encoded, and the other field always carries the literal text
        // "null".
        String postData = "file=" + sesId + "&version=" + version + "&build=" + build + "&bg=" + background + "&other=" + null;
        String[] response = request("session", postData, false);
        Log.logger.log(Level.INFO, "Received session:");
        // Stops at the null that marks the end, or straight away when the request failed.
        for (int i = 0; response != null && i < response.length && response[i] != null; i++) {

            Log.logger.log(Level.INFO, response[i] + "");
        }
        return response;
    }

    /**
     * Posts samples from index as up to, but not including, ae as g, m, f and t fields numbered
     * from zero; for example, with as=10, g0 holds sbuf[10].gsr. Each value is the struct member's
     * text form. The reply goes to bfData.processLines even when it is null, and the method
     * returns true in every case.
     */
    public static boolean sendSamples(BfDataXY bfData, BfSampleStruct sbuf[], int as, int ae) {
        StringBuffer postData = new StringBuffer();
        for (int i = as; i < ae; i++) {
            postData.append("g").append(i - as).append("=").append(sbuf[i].gsr).append("&");
            postData.append("m").append(i - as).append("=").append(sbuf[i].mode).append("&");
            postData.append("f").append(i - as).append("=").append(sbuf[i].feedbackValue).append("&");
            postData.append("t").append(i - as).append("=").append(sbuf[i].timeMs).append("&");

        }
        String[] response = request("bf", postData + "", false);
        bfData.processLines(response);
        return true;
    }

    public static void setHost(String bfHost) {
        if (bfHost != null) baseUrl = "http://" + bfHost + "/AVS_BF2/";

    }

    /**
     * Posts an empty login. A working server is expected to reject it, so a second reply line
     * containing "wron" in any case counts as OK.
     */
    public static boolean checkConnection() {
        String[] response;
        String postData = "";
        if ((response = request("login", postData, false)) == null) {
            statusMessage = "Error connection";
            return false;
        } else {
            if (responseCount > 1 && responseLines[1].toLowerCase().contains("wron")) {
                statusMessage = "OK";
                return true;
            }
            statusMessage = "Connection is OK but server not";
            return false;
        }

    }

    /**
     * If either argument is null, the proxy is turned off. A non-numeric port throws
     * NumberFormatException before proxyAddress changes; BfProxyCtrl.ok relies on this.
     */
    public static void setProxy(String proxyHost, String proxyPort) {
        if (proxyHost != null && proxyPort != null) proxyAddress = new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort));
        else proxyAddress = null;

    }

    /**
     * With withLog set, reads log.txt from the working directory line by line and posts it
     * URL-encoded along with the feedback. If the file is missing, an empty log is sent. A failed
     * request only sets statusMessage.
     */
    public static void sendFeedback(String fb, boolean withLog) {
        String[] responseLines;
        StringBuffer log = new StringBuffer();
        if (withLog) {
            try {
                BufferedReader logReader = new BufferedReader(new FileReader("log.txt"));
                String line;
                try {
                    while ((line = logReader.readLine()) != null) {
                        log.append(line + "\n");
                    }
                    logReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        if (withLog) {
            Log.logger.log(Level.INFO, "send feedback with log size=" + log.length());
            responseLines = request("feedback", "fb=" + UrlEncoder.encode(fb) + "&log=" + UrlEncoder.encode(log.toString()), false);
        } else {
            responseLines = request("feedback", "fb=" + UrlEncoder.encode(fb), false);
        }
        if (responseLines == null) {
            statusMessage = "Error connection";
        }
    }

    public static String fetchResult(boolean manualexit) {

        String[] responseLines;
        responseLines = request("result", "manualexit=" + manualexit, false);
        String res = "";
        if (responseLines != null) {
            // the response buffer ends with a null entry after the last line
            for (int i = 1; i < responseLines.length && responseLines[i] != null; i++) {
                res = responseLines[i];
                Log.logger.log(Level.INFO, responseLines[i]);
                if (res.length() > 5) {
                    return res;
                }
            }
        } else {
            statusMessage = "Error connection";
            Log.logger.log(Level.INFO, statusMessage);
        }
        return res;
    }

    /**
     * Requests download/bg.xml without the .jsp suffix and returns the shared buffer, or null on
     * failure.
     */
    public static String[] downloadBgXml() {
        String[] responseLines;
        if ((responseLines = request("download/bg.xml", "", true)) == null) {
            statusMessage = "Error connection";
            Log.logger.log(Level.WARNING, statusMessage);
        }
        return responseLines;
    }

    public static String getHost() {
        return baseUrl;
    }
}
