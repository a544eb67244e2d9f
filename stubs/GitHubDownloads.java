// Stand-in for GitHub's downloads API, so that the updater can be tried on this machine; not GitHub's code.
// Start: java stubs/GitHubDownloads.java <folder> <port>
// GET /repos/<owner>/<repo>/downloads lists the .jar files then in <folder>, each <prefix>-<version>.jar
// as {"description": "<prefix> <version>", "html_url": <its address here>}; GET /files/<name> serves that file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class GitHubDownloads {

	public static void main(String[] args) throws IOException {
		File folder = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/repos/", exchange -> {
			if (!exchange.getRequestURI().getPath().endsWith("/downloads")) {
				send(exchange, 404, new byte[0]);
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			StringBuilder json = new StringBuilder("[");
			for (File f : folder.listFiles()) {
				String name = f.getName();
				int dash = name.lastIndexOf('-');
				if (!f.isFile() || !name.endsWith(".jar") || dash < 0) {
					continue;
				}
				String description = name.substring(0, dash) + " " + name.substring(dash + 1, name.length() - 4);
				json.append(json.length() > 1 ? "," : "").append("{\"description\":\"").append(description)
						.append("\",\"html_url\":\"http://").append(host).append("/files/").append(name).append("\"}");
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			send(exchange, 200, json.append("]").toString().getBytes("UTF-8"));
		});
		server.createContext("/files/", exchange -> {
			File f = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			send(exchange, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
		});
		server.start();
		System.out.println("GitHub downloads stand-in serving " + folder.getAbsolutePath() + " on port " + args[1]);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
