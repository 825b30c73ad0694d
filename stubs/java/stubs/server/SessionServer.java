// Stand-in for the biofeedback session server (http://<server>/AVS_BF2/*.jsp) and its update pages
// (version.php, bfversion.php, update.exe, bfupdate.exe), which cannot be had. It answers from its
// data folder (users, session programs, background sounds) and from what it is sent; what it
// receives (samples, results, feedback) goes to its output folder.
//   java -cp target/classes stubs.server.SessionServer [dataDir [port [outDir]]]
// (defaults: stubs/server-data, 8080, target/server-out); prints "port N" once it listens.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers from its local data folder and from what earlier requests stored under each JSESSIONID
 * cookie, and works out the stress reply itself from the session's first mean GSR; the two
 * installer pages send one line of text naming the page and version, not a program.
 */
public class SessionServer implements HttpHandler {

	/** What the server keeps of one client (by its cookie). */
	static class Session {
		String user = "guest";
		List<double[]> samples = new ArrayList<double[]>(); // t, g, m, f
		double baseline = -1;
	}

	private final File data;
	private final File out;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private int counter = 0;

	SessionServer(File data, File out) {
		this.data = data;
		this.out = out;
	}

	/** Starts the server on localhost (port 0: any free port). */
	public static HttpServer start(File data, int port, File out) throws IOException {
		out.mkdirs();
		// Binding to the loopback address means that, unlike a remote session server, it can be
		// reached only from the same machine.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new SessionServer(data, out));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/server-data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080,
				new File(args.length > 2 ? args[2] : "target/server-out"));
		System.out.println("port " + server.getAddress().getPort());
		System.out.flush();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			String id = cookie(ex.getRequestHeaders().getFirst("Cookie"), "JSESSIONID");
			if (id == null || !sessions.containsKey(id)) {
				id = Long.toHexString(System.nanoTime());
				sessions.put(id, new Session());
			}
			Session s = sessions.get(id);
			String login = cookie(ex.getRequestHeaders().getFirst("Cookie"), "login_name");
			if (login != null) {
				s.user = login;
			}
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/AVS_BF2");
			log(ex.getRequestMethod() + " " + path + " (" + p.size() + " values)");
			String page = path.substring(path.lastIndexOf('/') + 1);
			if (path.equals("/version.php") || path.equals("/bfversion.php")) {
				send(ex, 200, "text/plain", (versions().getProperty(page, "1.0") + "\n").getBytes("UTF-8"));
			} else if (path.equals("/update.exe") || path.equals("/bfupdate.exe")) {
				String v = versions().getProperty(page.equals("update.exe") ? "version.php" : "bfversion.php", "1.0");
				send(ex, 200, "application/octet-stream", ("installer " + page + " " + v + "\n").getBytes("UTF-8"));
			} else if (!path.startsWith("/AVS_BF2/")) {
				send(ex, 404, "text/plain", "not found\n".getBytes("UTF-8"));
			} else if (page.equals("getfile.jsp")) {
				File f = sound(p.get("fname"));
				if (f == null) {
					send(ex, 404, "text/plain", "not found\n".getBytes("UTF-8"));
				} else {
					send(ex, 200, p.containsKey("ct") ? p.get("ct") : "application/octet-stream", Files.readAllBytes(f.toPath()));
				}
			} else {
				String answer = jsp(page, p, s, ex.getRequestMethod());
				if (answer == null) {
					send(ex, 404, "text/plain", "not found\n".getBytes("UTF-8"));
				} else {
					// line 0 is the header the client skips (a JSP page starts with one)
					send(ex, 200, page.endsWith(".xml") ? "text/xml" : "text/html", ("\n" + answer).getBytes("UTF-8"));
				}
			}
		} catch (RuntimeException e) {
			log("error " + e);
			send(ex, 500, "text/plain", ("error " + e + "\n").getBytes("UTF-8"));
		}
	}

	private String jsp(String page, Map<String, String> p, Session s, String method) throws IOException {
		if (page.equals("login.jsp")) {
			String password = load("users.properties").getProperty(p.containsKey("login") ? p.get("login") : "");
			if (password != null && password.equals(p.get("heslo"))) {
				s.user = p.get("login");
				s.samples.clear();
				s.baseline = -1;
				return "ok\n";
			}
			return "wrong login or password\n";
		} else if (page.equals("list.jsp")) {
			Properties names = load("sessions/sessions.properties");
			StringBuilder sb = new StringBuilder();
			for (String file : new java.util.TreeSet<String>(names.stringPropertyNames())) {
				if (!file.contains(".txt.")) {
					sb.append(file).append(';').append(names.getProperty(file + "." + p.get("lang"), names.getProperty(file))).append('\n');
				}
			}
			return sb.toString();
		} else if (page.equals("session.jsp")) {
			String file = p.get("file");
			if (file == null || !load("sessions/sessions.properties").containsKey(file)) {
				return null;
			}
			log("session " + file + " for " + s.user + ", background " + p.get("bg") + ", version " + p.get("version"));
			StringBuilder sb = new StringBuilder();
			for (String line : Files.readAllLines(new File(data, "sessions/" + file).toPath())) {
				if (line.contains(";")) { // the point count line of an exported session is left out
					sb.append(line).append('\n');
				}
			}
			return sb.toString();
		} else if (page.equals("bf.jsp")) {
			return stress(p, s);
		} else if (page.equals("result.jsp")) {
			if (method.equals("GET")) {
				return result(p.get("file"));
			}
			String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-" + (++counter);
			PrintWriter w = new PrintWriter(new FileWriter(new File(out, id + ".csv")));
			w.println("# user " + s.user + ", manualexit " + p.get("manualexit"));
			for (double[] x : s.samples) {
				w.println((long) x[0] + ";" + (int) x[1] + ";" + (int) x[2] + ";" + x[3]);
			}
			w.close();
			log("result " + id + ": " + s.samples.size() + " samples of " + s.user);
			return id + "\n";
		} else if (page.equals("feedback.jsp")) {
			File f = new File(out, "feedback-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "-" + (++counter) + ".txt");
			PrintWriter w = new PrintWriter(new FileWriter(f));
			w.println("user: " + s.user);
			w.println("feedback: " + p.get("fb"));
			w.println("log:");
			w.println(p.containsKey("log") ? p.get("log") : "");
			w.close();
			log("feedback stored in " + f);
			return "ok\n";
		} else if (page.equals("bg.xml")) {
			return bgXml(p.get("lang"));
		}
		return null;
	}

	/** Keeps the samples gN, mN, fN, tN and answers "time;value", -value*100 being the stress. */
	private String stress(Map<String, String> p, Session s) {
		double sum = 0, time = 0;
		int n = 0;
		for (; p.containsKey("g" + n); n++) {
			double g = Double.parseDouble(p.get("g" + n));
			time = Double.parseDouble(p.get("t" + n));
			s.samples.add(new double[] { time, g, Double.parseDouble(p.get("m" + n)), Double.parseDouble(p.get("f" + n)) });
			sum += g;
		}
		if (n == 0) {
			return "";
		}
		double mean = sum / n;
		if (s.baseline < 0) {
			s.baseline = mean;
		}
		// the GSR rising above the session's first mean counts as stress, falling as relaxation
		double stress = Math.max(-50, Math.min(50, 100 * (mean - s.baseline) / Math.max(s.baseline, 1)));
		log("bf " + n + " samples of " + s.user + ", mean GSR " + mean + ", stress " + stress);
		return (time / 1000) + ";" + (-stress / 100) + "\n";
	}

	private String result(String id) throws IOException {
		File f = id == null ? null : new File(out, id + ".csv");
		if (f == null || !Arrays.asList(out.list()).contains(id + ".csv")) {
			return null;
		}
		List<String> lines = Files.readAllLines(f.toPath());
		double sum = 0;
		for (String line : lines.subList(1, lines.size())) {
			sum += Double.parseDouble(line.split(";")[1]);
		}
		return "<html><body><h1>Result " + id + "</h1><p>" + lines.get(0).substring(2) + "</p><p>samples: "
				+ (lines.size() - 1) + ", mean GSR: " + (lines.size() > 1 ? sum / (lines.size() - 1) : 0) + "</p></body></html>\n";
	}

	private String bgXml(String lang) {
		StringBuilder sb = new StringBuilder("<songs>\n");
		File[] files = new File(data, "sounds").listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (name.endsWith(".mp3") || name.endsWith(".wav")) {
				String title = name.substring(0, name.lastIndexOf('.')).replaceAll("_+", " ").trim();
				sb.append("<song id=\"").append(i + 1).append("\" size=\"").append(files[i].length()).append("\">")
						.append("<file dir=\"bgsounds\">").append(xml(name)).append("</file>")
						.append("<name lang=\"en\" name=\"").append(xml(title)).append("\"/></song>\n");
			}
		}
		return sb.append("</songs>\n").toString();
	}

	/** The sound of that name in the sounds folder, or null. */
	private File sound(String name) {
		String[] names = new File(data, "sounds").list();
		return name != null && Arrays.asList(names).contains(name) ? new File(data, "sounds/" + name) : null;
	}

	private Properties versions() throws IOException {
		return load("versions.properties");
	}

	private Properties load(String name) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(new File(data, name));
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String cookie(String header, String name) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			String[] kv = part.split("=", 2);
			if (kv[0].length() > 0) {
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void log(String text) {
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + text);
		System.out.flush();
	}
}
