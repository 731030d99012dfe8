/*
 * Stand-in for the app's web service, which cannot be had here. It serves what the app asks of
 * www.chemdata.example (data version, last update time, the XML data files) and
 * www.chem-service.example (suggestions); point those names at 127.0.0.1 with the JVM's hosts file.
 *
 *   java stubs/ChemWebService.java <data version> <last update> [data folder] [port]
 *
 * The data folder defaults to the app's own src/main/assets/webservice/xml, the port to 80.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChemWebService {

	static final String BASE = "/nrhc/webservice/";

	/** Each suggestion received, as its form fields. */
	public final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<>());

	private final HttpServer server;
	private final Path data;
	private final String version;
	private final String lastUpdate;

	public ChemWebService(Path data, String version, String lastUpdate, int port) throws IOException {
		this.data = data;
		this.version = version;
		this.lastUpdate = lastUpdate;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		String query = ex.getRequestURI().getRawQuery();
		if (path.equals("appversion.php") && "param=app_ver".equals(query)) {
			answer(ex, 200, version.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("appversion.php") && "param=last_update".equals(query)) {
			answer(ex, 200, lastUpdate.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("xml/") && path.indexOf('/', 4) < 0 && Files.isRegularFile(data.resolve(path.substring(4)))) {
			answer(ex, 200, Files.readAllBytes(data.resolve(path.substring(4))));
		} else if (path.equals("suggestion_FN.php") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			suggestions.add(form);
			System.out.println("suggestion: " + form);
			answer(ex, 200, new byte[0]);
		} else {
			answer(ex, 404, new byte[0]);
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/ChemWebService.java <data version> <last update> [data folder] [port]");
			System.exit(2);
		}
		Path data = Paths.get(args.length > 2 ? args[2] : "src/main/assets/webservice/xml");
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 80;
		new ChemWebService(data, args[0], args[1], port);
		System.out.println("serving " + data + " as version " + args[0] + " on 127.0.0.1:" + port);
	}
}
