/*
 * Stand-in for SkiMobile's content server, which can't be had: serves the sample content of
 * stubs/content in the shapes HttpUtilApp parses. Plain JDK, run on its own as
 *   java stubs/server/ContentServer.java stubs/content 8080
 * or started from a test with ContentServer.start(dir, port).
 *
 *   GET /probe                          {"pu":"<this port>"}
 *   GET /cmd?c=..&uc=..&lang=..[&ld=..]  the command's JSON with "result":"0"; "1" for an unknown
 *                                       area or command; "2" when ld (yyyyMMddHHmmss) is given and
 *                                       the content's file has not changed since
 *   GET /file?k=<key>                   the bytes of files/<key>, 404 when none
 *
 * Dates in the content are written relative to today: {{date+N HH:mm}} becomes the events'
 * "yyyy/MM/dd HH:mm" of today + N days, {{day+N}} the forecasts' and comments' "yyyy-MM-dd".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

	private static final List<String> COMMANDS = Arrays.asList("areas", "events", "opers", "acts", "ai", "webcams", "meteo");
	private static final Pattern DATE = Pattern.compile("\\{\\{(date|day)([+-]\\d+)(?: (\\d\\d):(\\d\\d))?\\}\\}");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Content server on port " + server.getAddress().getPort() + ", serving " + args[0]);
	}

	public static HttpServer start(final File dir, int port) throws IOException {
		System.setProperty("sun.net.httpserver.nodelay", "true"); // no 40 ms wait for each small answer
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				String path = ex.getRequestURI().getPath();
				try {
					if (path.equals("/probe")) {
						send(ex, 200, "{\"pu\":\"" + server.getAddress().getPort() + "\"}");
					} else if (path.equals("/cmd")) {
						send(ex, 200, command(dir, q.get("c"), q.get("uc"), q.get("ld")));
					} else if (path.equals("/file") && isName(q.get("k")) && new File(dir, "files/" + q.get("k")).isFile()) {
						send(ex, 200, Files.readAllBytes(new File(dir, "files/" + q.get("k")).toPath()));
					} else {
						send(ex, 404, "");
					}
				} catch (Exception e) {
					send(ex, 500, String.valueOf(e));
				}
			}
		});
		server.start();
		return server;
	}

	static String command(File dir, String c, String uc, String ld) throws Exception {
		File file = "areas".equals(c) ? new File(dir, "areas.json") : new File(dir, uc + "/" + c + ".json");
		if (!COMMANDS.contains(c) || !isName(uc) || !file.isFile()) {
			return "{\"result\":\"1\"}";
		}
		if (ld != null && ld.length() > 0
				&& file.lastModified() <= new SimpleDateFormat("yyyyMMddHHmmss").parse(ld).getTime()) {
			return "{\"result\":\"2\"}";
		}
		String body = withDates(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).trim();
		return "{\"result\":\"0\"," + body.substring(1);
	}

	static String withDates(String text) {
		Matcher m = DATE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
			String formatted;
			if (m.group(1).equals("date")) {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
				cal.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
				formatted = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(cal.getTime());
			} else {
				formatted = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
			}
			m.appendReplacement(sb, formatted);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static boolean isName(String s) {
		return s != null && s.matches("[A-Za-z0-9_.-]+") && !s.contains("..");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
