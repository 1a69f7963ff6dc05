/* Stand-in portal server: the endpoints of one area (see PortalServer). Client upgrade: the version check
 * (MS_LATEST_VERSION header) and the client package download, whole or resumed with a Range header. */
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

class Upgrade {

	static void register(PortalServer portal) {
		portal.server.createContext("/m/download/", exchange -> download(portal, exchange));
		try {
			ServerSocket check = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
			portal.upgradeCheck = check;
			portal.upgradeUrl = "http://127.0.0.1:" + check.getLocalPort()
					+ "/m/uniportal/service/MEAPRESTServlet?service=mstore&VersionServlet&meapLoginCheck=false";
			Thread thread = new Thread(() -> answerVersionChecks(portal, check));
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The version check: MS_LATEST_VERSION is "1" when the client header names the latest version, else
	 * the latest version. Written on a plain socket, since the header's name is read with its case as it is.
	 */
	private static void answerVersionChecks(PortalServer portal, ServerSocket check) {
		while (!check.isClosed()) {
			try (Socket socket = check.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String client = null;
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					if (line.toLowerCase().startsWith("client:")) {
						client = line.substring("client:".length()).trim();
					}
				}
				String latest = portal.data.path("upgrade").path("latestVersion").asText();
				String reply = "HTTP/1.1 200 OK\r\nMS_LATEST_VERSION: " + (latest.equals(client) ? "1" : latest)
						+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
				socket.getOutputStream().write(reply.getBytes("UTF-8"));
			} catch (IOException e) {
				// closed with the server, or the client went away
			}
		}
	}

	/** The package named in the data, from the first byte of "Range: bytes=N-" when one is asked for. */
	private static void download(PortalServer portal, HttpExchange exchange) throws IOException {
		String name = portal.data.path("upgrade").path("package").asText();
		if (!exchange.getRequestURI().getPath().equals("/m/download/" + name)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] apk = Files.readAllBytes(new File(portal.folder, name).toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')).trim());
		if (from >= apk.length && range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
			exchange.sendResponseHeaders(416, -1);
		} else {
			if (range != null) {
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
			exchange.getResponseBody().write(apk, from, apk.length - from);
		}
		exchange.close();
	}
}
