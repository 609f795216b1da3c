package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web server at MY_DOMAIN (localhost, port 80), for what the app itself
 * sends over HTTP. Registration keeps each regId's location id, tracking keeps each tracking value
 * with its regId, and any other POST is read as a multipart form and answered with a page whose
 * #content_of_content lists the fields, the files with their sizes, and the cookie it received.
 * It prints a line for each request. Run: java stubs/server/AppServer.java
 */
public class AppServer {

	static final String REGISTER_PATH = "/itag/mobile/register";
	static final String TRACKING_PATH = "/itag/mobile/tracking/";

	/** regId to location id, as registered */
	public final Map<String, String> locations = new ConcurrentHashMap<>();
	/** tracking value to the regId that it came with */
	public final Map<String, String> tracking = new ConcurrentHashMap<>();

	public AppServer(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new AppServer(80);
		System.out.println("listening on localhost:80");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String reply;
		int status = 200;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 404;
			reply = "only the app's posts are served here";
		} else if (path.equals(REGISTER_PATH)) {
			Map<String, String> form = formFields(body);
			locations.put(form.get("regId"), form.get("locationId"));
			reply = "registered " + form.get("regId") + " at location " + form.get("locationId");
		} else if (path.startsWith(TRACKING_PATH)) {
			String value = path.substring(TRACKING_PATH.length());
			tracking.put(value, formFields(body).get("regId"));
			reply = "tracked " + value;
		} else {
			reply = formPage(exchange.getRequestHeaders().getFirst("Content-Type"), body,
					exchange.getRequestHeaders().getFirst("Cookie"));
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status + " " + reply);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> formFields(byte[] body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** Lists each part of a multipart body: a field with its value, a file with its name and size. */
	private static String formPage(String contentType, byte[] body, String cookie) {
		StringBuilder list = new StringBuilder();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (boundary.find()) {
			// one char a byte, so that a file's length is its size in bytes
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String headers = part.substring(0, split);
				String content = part.substring(split + 4, part.length() - 2);
				String file = attribute(headers, "filename");
				list.append("<li>").append(attribute(headers, "name")).append(": ").append(file == null
						? new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
						: file + " (" + content.length() + " bytes)").append("</li>");
			}
		}
		if (cookie != null) {
			list.append("<li>cookie: ").append(cookie).append("</li>");
		}
		return "<html><body><div id=\"content_of_content\"><ul>" + list + "</ul></div></body></html>";
	}

	private static String attribute(String headers, String name) {
		Matcher value = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
		return value.find() ? value.group(1) : null;
	}
}
