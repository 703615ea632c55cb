package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server: a static-file server on this machine that serves a
 * folder the user fills (api_a/hot_N.xml, latest_N.xml, categorys_N.xml, category_ID_N.xml,
 * cover/ID.png, category/ID.png, ID.md2). Lists (.xml) go out as text/xml, which the app requires.
 * Run: java stubs/server/ContentServer.java FOLDER [PORT]   (PORT defaults to 18765)
 */
public class ContentServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			File file = new File(folder, ex.getRequestURI().getPath());
			if (!file.isFile()) {
				ex.sendResponseHeaders(404, -1);
			} else {
				String name = file.getName();
				ex.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml"
						: name.endsWith(".png") ? "image/png" : "application/octet-stream");
				byte[] body = Files.readAllBytes(file.toPath());
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
			ex.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18765;
		start(new File(args[0]), port);
		System.out.println("serving " + args[0] + " at http://127.0.0.1:" + port + "/");
	}
}
