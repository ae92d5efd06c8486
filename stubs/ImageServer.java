// Stand-in for the app's image server, which can't be had: java stubs/ImageServer.java DIR
// serves on localhost:8089 (Config.SERVER_URL) the names of the files in DIR, one a line, at "/",
// and each file at "/" and its name.
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ImageServer {

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			File file = new File(dir, name);
			byte[] body = name.isEmpty() ? String.join("\n", dir.list()).getBytes("UTF-8")
					: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
	}
}
