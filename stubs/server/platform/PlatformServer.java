/*
 * Stand-in for the platform server, which can't be had: a small HTTP server of our own (test
 * scope), for tests and the start example. It answers the client's requests as the client's
 * request module defines them (com.welmerex.gaea.client.core.conn.ConnManagerModule) from a folder
 * that it is given:
 *   <folder>/apps/<appid>/     one app each, as the client installs it: config.xml (appid, name,
 *                              version, description, icon) and the app's files
 *   <folder>/register.log      written: one JSON line per registration
 *   <folder>/showcenter.log    written: one line per client that leaves the demo center
 *   <folder>/market/           the app market: catalogue.json {"categories":[{"name","description","icon"}],
 *                              "apps":[{"appid","name","version","description","icon","apk","package",
 *                              "category":[name]}]}, icon and apk naming files beside it (the client's own
 *                              download is client.apk)
 * It listens on 127.0.0.1 on a free port.
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlatformServer {

	/**
	 * A route's answer; path holds the request path's segments.
	 */
	private interface Route {
		void answer(HttpExchange exchange, String[] path) throws Exception;
	}

	private final File folder_;
	private final HttpServer server_;
	/**
	 * "METHOD /path" to its answer; "*" in a path stands for one segment.
	 */
	private final Map<String, Route> routes_ = new LinkedHashMap<String, Route>();

	private PlatformServer(File folder) throws IOException {
		folder_ = folder;
		routes_.put("GET /apps", this::appList);
		routes_.put("GET /apps/*/icon", this::appIcon);
		routes_.put("GET /apps/*/package", this::appPackage);
		routes_.put("POST /register", this::register);
		routes_.put("POST /showcenter/exit", this::showCenterExit);
		routes_.put("POST /market/categories", this::marketCategories);
		routes_.put("POST /market/apps", this::marketApps);
		routes_.put("GET /market/*", this::marketFile);
		server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server_.createContext("/", this::dispatch);
		server_.start();
	}

	/**
	 * Starts a server on 127.0.0.1 on a free port that serves from folder; the client reaches it
	 * with the settings' address 127.0.0.1 and getPort().
	 */
	public static PlatformServer start(File folder) {
		try {
			return new PlatformServer(folder);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server_.getAddress().getPort();
	}

	public void stop() {
		server_.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
			for (Map.Entry<String, Route> route : routes_.entrySet()) {
				String[] key = route.getKey().split(" /");
				String[] pattern = key[1].split("/");
				if (key[0].equals(exchange.getRequestMethod()) && pattern.length == path.length
						&& matches(pattern, path)) {
					route.getValue().answer(exchange, path);
					return;
				}
			}
			send(exchange, 404, "text/plain", "no such request".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static boolean matches(String[] pattern, String[] path) {
		for (int i = 0; i < pattern.length; i++) {
			if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	// ---- routes ----

	/**
	 * GET /apps: {"apps":[{"appid","name","version","description","size"}]}, size in bytes of
	 * the app's package.
	 */
	private void appList(HttpExchange exchange, String[] path) throws Exception {
		JsonArray apps = new JsonArray();
		File[] dirs = new File(folder_, "apps").listFiles();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				Element config = config(dir);
				if (config == null) {
					continue;
				}
				JsonObject app = new JsonObject();
				app.addProperty("appid", text(config, "appid", dir.getName()));
				app.addProperty("name", text(config, "name", dir.getName()));
				app.addProperty("version", text(config, "version", ""));
				app.addProperty("description", text(config, "description", ""));
				app.addProperty("size", zip(dir).length);
				apps.add(app);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("apps", apps);
		sendJson(exchange, answer);
	}

	/**
	 * GET /apps/<appid>/icon: the file that the app's config names as its icon.
	 */
	private void appIcon(HttpExchange exchange, String[] path) throws Exception {
		File dir = appDir(path[1]);
		String icon = dir == null ? "" : text(config(dir), "icon", "");
		if (icon.length() == 0 || !new File(dir, icon).isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(dir, icon).toPath()));
	}

	/**
	 * GET /apps/<appid>/package: a zip of the app's folder, its files at the top.
	 */
	private void appPackage(HttpExchange exchange, String[] path) throws Exception {
		File dir = appDir(path[1]);
		if (dir == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/zip", zip(dir));
	}

	/**
	 * POST /register {"ec","name","phone"}: kept in register.log; answers {"result":"ok"}.
	 */
	private void register(HttpExchange exchange, String[] path) throws Exception {
		JsonObject user = JsonParser.parseString(body(exchange)).getAsJsonObject();
		log("register.log", user.toString());
		sendJson(exchange, ok());
	}

	/**
	 * POST /showcenter/exit {}: a client left the demo center; kept in showcenter.log.
	 */
	private void showCenterExit(HttpExchange exchange, String[] path) throws Exception {
		log("showcenter.log", "exit " + exchange.getRemoteAddress().getAddress().getHostAddress());
		sendJson(exchange, ok());
	}

	/**
	 * POST /market/categories {"version","applications"}: {"categories":[{"name","description","icon"}],"apps":[app]},
	 * every app of the catalogue.
	 */
	private void marketCategories(HttpExchange exchange, String[] path) throws Exception {
		JsonObject catalogue = marketCatalogue();
		JsonArray categories = new JsonArray();
		for (JsonElement c : catalogue.getAsJsonArray("categories")) {
			JsonObject category = c.getAsJsonObject().deepCopy();
			category.addProperty("icon", marketUrl(exchange, category.get("icon")));
			categories.add(category);
		}
		JsonObject answer = marketApps(exchange, catalogue, null);
		answer.add("categories", categories);
		sendJson(exchange, answer);
	}

	/**
	 * POST /market/apps {"version","appcategory"}: {"apps":[app]}, the catalogue's apps of that category; an app is
	 * {"appid","name","serversion","description","size","icon","url","package","category"}, size as text, icon and
	 * url as urls of this server.
	 */
	private void marketApps(HttpExchange exchange, String[] path) throws Exception {
		String category = JsonParser.parseString(body(exchange)).getAsJsonObject().get("appcategory").getAsString();
		sendJson(exchange, marketApps(exchange, marketCatalogue(), category));
	}

	private JsonObject marketCatalogue() throws IOException {
		return JsonParser.parseString(Files.readString(new File(folder_, "market/catalogue.json").toPath()))
				.getAsJsonObject();
	}

	private JsonObject marketApps(HttpExchange exchange, JsonObject catalogue, String category) {
		JsonArray apps = new JsonArray();
		for (JsonElement a : catalogue.getAsJsonArray("apps")) {
			JsonObject app = a.getAsJsonObject().deepCopy();
			if (category != null && !app.getAsJsonArray("category").contains(new JsonPrimitive(category))) {
				continue;
			}
			long size = new File(folder_, "market/" + app.get("apk").getAsString()).length();
			app.add("serversion", app.remove("version"));
			app.addProperty("size", String.format(Locale.US, "%.1f KB", size / 1024.0));
			app.addProperty("icon", marketUrl(exchange, app.get("icon")));
			app.addProperty("url", marketUrl(exchange, app.remove("apk")));
			apps.add(app);
		}
		JsonObject answer = new JsonObject();
		answer.add("apps", apps);
		return answer;
	}

	private static String marketUrl(HttpExchange exchange, JsonElement file) {
		return file == null ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/market/" + file.getAsString();
	}

	/**
	 * GET /market/<file>: a file of the market folder (an icon, an APK).
	 */
	private void marketFile(HttpExchange exchange, String[] path) throws Exception {
		File file = new File(folder_, "market/" + path[1]);
		send(exchange, file.isFile() ? 200 : 404, "application/octet-stream",
				file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
	}

	// ---- the folder ----

	/**
	 * @return the folder of the app with this appid, or null
	 */
	private File appDir(String appid) throws Exception {
		File[] dirs = new File(folder_, "apps").listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			Element config = config(dirs[i]);
			if (config != null && text(config, "appid", dirs[i].getName()).equals(appid)) {
				return dirs[i];
			}
		}
		return null;
	}

	private static Element config(File dir) throws Exception {
		File file = new File(dir, "config.xml");
		return file.isFile() ? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement() : null;
	}

	private static String text(Element root, String name, String def) {
		NodeList nodes = root.getElementsByTagName(name);
		String text = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
		return text.length() == 0 ? def : text;
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, dir, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	private synchronized void log(String name, String line) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(folder_, name), true);
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	// ---- HTTP ----

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "ok");
		return answer;
	}

	private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8",
				answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
