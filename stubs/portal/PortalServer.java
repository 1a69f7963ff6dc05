/*
 * Stand-in for the portal server that the app talks to (it can't be had here): a small HTTP server
 * on this machine that keeps its data in memory, loaded at start from the portal-data*.json files in
 * stubs/portal/, and changes it as the requests say. It reads requests the way util.HttpUtils writes them and
 * answers in the form HttpUtils decodes.
 */
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.limousine_driver.util.GZIP;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {

	/** The portal's request path; the service path follows "service=pvcar_pro&" in the query. */
	public static final String SERVICE = "/m/Service/MEAPRESTServlet";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** One endpoint: its reply for the logged-in driver (null for login.do), the plain parameters and the decoded param. */
	interface Endpoint {
		Object handle(ObjectNode driver, Map<String, String> params, JsonNode param) throws Exception;
	}

	/** A reply whose fields stand at the top level, with no data. */
	static class TopLevel extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;
	}

	/** A refused request: {"result":1,"error":...}. */
	static class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final Object error;

		Refused(Object error) {
			this.error = error;
		}
	}

	/** All the data, as loaded and as changed by the requests since. */
	public final ObjectNode data;
	/** The folder of the data files and of the files the server hands out. */
	final File folder;
	final HttpServer server;
	/** The version check's own listener and address (see Upgrade). */
	Closeable upgradeCheck;
	String upgradeUrl;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();

	public PortalServer(File dataFolder, int port) throws IOException {
		data = MAPPER.createObjectNode();
		folder = dataFolder;
		File[] files = dataFolder.listFiles((folder, name) -> name.startsWith("portal-data") && name.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files) {
			data.setAll((ObjectNode) MAPPER.readTree(file));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(SERVICE, this::serve);
		on("app/driver/login.do", this::login);
		on("app/driver/listBaseConfigInfo.do", (driver, params, param) -> {
			TopLevel reply = new TopLevel();
			reply.put("publicduty_type_listinfo", data.get("publicduty_type_listinfo"));
			reply.put("duty_type_listinfo", data.get("duty_type_listinfo"));
			return reply;
		});
		Orders.register(this);
		Duty.register(this);
		Fuel.register(this);
		Settings.register(this);
		Push.register(this);
		Upgrade.register(this);
	}

	/** Adds an endpoint at its service path. */
	void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public static PortalServer start(int port) throws IOException {
		PortalServer portal = new PortalServer(new File(System.getProperty("portal.data", "stubs/portal")), port);
		portal.server.start();
		return portal;
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Portal stand-in listening; point the app at it with");
		System.out.println("  -Dlimousine.host=" + portal.getHost());
		System.out.println("  -Dlimousine.upgradeUrl=" + portal.getUpgradeUrl());
		System.out.println("  -Dmjet.update.url=http://127.0.0.1:" + portal.server.getAddress().getPort()
				+ "/m/download/" + portal.data.path("upgrade").path("package").asText());
	}

	/** The address that MyApplication.getHost() stands for. */
	public String getHost() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE
				+ "?meapLoginCheck=false&service=pvcar_pro&";
	}

	/** The address that MyApplication.getUpgradeUrl() stands for. */
	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void stop() {
		server.stop(0);
		try {
			upgradeCheck.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** One page of the items as the app's parser.Page reads it; "page" (from 0) and "size" come from the request. */
	static Map<String, Object> page(List<JsonNode> items, Map<String, String> params, int size) {
		size = Integer.parseInt(params.getOrDefault("size", String.valueOf(size)));
		int number = Integer.parseInt(params.getOrDefault("page", "0"));
		Map<String, Object> page = new HashMap<String, Object>();
		page.put("content", items.subList(Math.min(number * size, items.size()), Math.min((number + 1) * size, items.size())));
		page.put("totalPages", (items.size() + size - 1) / size);
		page.put("totalElements", items.size());
		page.put("number", number);
		return page;
	}

	/** One more than the largest id that the items hold in the field. */
	static int nextId(JsonNode items, String field) {
		int id = 0;
		for (JsonNode item : items) {
			id = Math.max(id, item.path(field).asInt());
		}
		return id + 1;
	}

	/** Ends every session, as a server restart or a session time-out does. */
	public void expireSessions() {
		sessions.clear();
	}

	private Object login(ObjectNode none, Map<String, String> params, JsonNode param) throws Refused {
		for (JsonNode driver : data.withArray("drivers")) {
			if (driver.path("userName").asText().equals(param.path("userName").asText())
					&& driver.path("password").asText().equalsIgnoreCase(param.path("password").asText())) {
				ObjectNode reply = ((ObjectNode) driver).deepCopy();
				reply.remove("password");
				return reply;
			}
		}
		Map<String, String> error = new HashMap<String, String>();
		error.put("cn", "用户名或密码错误");
		error.put("en", "Wrong user name or password");
		throw new Refused(error);
	}

	ObjectNode driver(int id) {
		for (JsonNode driver : data.withArray("drivers")) {
			if (driver.path("id").asInt() == id) {
				return (ObjectNode) driver;
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String rest = query.substring(query.indexOf("service=pvcar_pro&") + "service=pvcar_pro&".length());
		int mark = rest.indexOf('?');
		String path = mark < 0 ? rest : rest.substring(0, mark);
		Map<String, String> params = new HashMap<String, String>();
		if (mark >= 0) {
			for (String pair : rest.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		Map<String, Object> reply = new HashMap<String, Object>();
		String session = session(exchange);
		try {
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				throw new Refused("unknown service " + path);
			}
			JsonNode param = params.containsKey("param") ? MAPPER.readTree(GZIP.unCompress(params.get("param")))
					: MAPPER.createObjectNode();
			boolean login = path.equals("app/driver/login.do");
			ObjectNode driver = null;
			// The photo link is fetched without the session cookie.
			if (!login && !path.equals("showPic")) {
				Integer id = session == null ? null : sessions.get(session);
				if (id == null) {
					reply.put("result", 1001);
					reply.put("error", "denied");
					send(exchange, reply, null);
					return;
				}
				driver = driver(id);
			}
			Object result = endpoint.handle(driver, params, param);
			reply.put("result", 0);
			if (result instanceof TopLevel) {
				reply.putAll((TopLevel) result);
			} else if (result != null) {
				reply.put("data", GZIP.compress(MAPPER.writeValueAsString(result)));
			}
			if (login) {
				session = UUID.randomUUID().toString();
				sessions.put(session, ((ObjectNode) result).path("id").asInt());
				send(exchange, reply, session);
				return;
			}
		} catch (Refused e) {
			reply.clear();
			reply.put("result", 1);
			reply.put("error", e.error);
		} catch (Exception e) {
			reply.clear();
			reply.put("result", 1);
			reply.put("error", String.valueOf(e));
		}
		send(exchange, reply, null);
	}

	private static String session(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith("JSESSIONID=")) {
					return cookie.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, Object reply, String newSession) throws IOException {
		byte[] body = MAPPER.writeValueAsBytes(reply);
		if (newSession != null) {
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession + "; Path=/");
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
