/*
 * Stand-in for the platform server, which can't be had: a small HTTP server of our own (test
 * scope), for tests and the start example. It answers the client's requests as the client's
 * request module defines them (com.welmerex.gaea.client.core.conn.ConnManagerModule) from a folder
 * that it is given:
 *   <folder>/apps/<appid>/     one app each, as the client installs it: config.xml (appid, name,
 *                              version, description, icon) and the app's files
 *   <folder>/register.log      written: one JSON line per registration
 *   <folder>/showcenter.log    written: one line per client that leaves the demo center
 *   <folder>/files/<name>      files to download
 *   <folder>/uaaup.log         written: one line per upload of the analytics agent's records
 *   <folder>/upload/           written: what the background upload sends (see upload)
 *   <folder>/push/clients/<clientid>.json   written: a push client's registration and channels
 *   <folder>/push/messages/<name>.json      push messages to hand out, each once (see pushMessages);
 *                              a handed-out message moves to push/sent/<clientid>/ (a name sent again
 *                              replaces the one there). A message:
 *       {"appid":"crm","title":"New order","target":"xpush:order.xhtml","files":{"order.xhtml":"<html>…"}},
 *       a direct push {"pushmsgtype":"App","pushmsgcontent":{"titlehead":"CRM","title":"New order",
 *       "app":"crm","page":"page/order.xhtml"}} (also Notify, appinstall), the remote wipe {"pushmsgtype":"bomb"}
 * It also fetches a file of an app's server (an http url) for the client, as a gateway.
 *   <folder>/market/           the app market: catalogue.json {"categories":[{"name","description","icon"}],
 *                              "apps":[{"appid","name","version","description","icon","apk","package",
 *                              "category":[name]}]}, icon and apk naming files beside it (the client's own
 *                              download is client.apk)
 *   <folder>/market/client.version  the newest client's version, whose package is market/client.apk:
 *                              GET /client answers {"version","url"} ({"version":""} without the file)
 * It listens on 127.0.0.1 on a free port, or on the port that it is given, and answers requests side by side.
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
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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

	private PlatformServer(File folder, int port) throws IOException {
		folder_ = folder;
		routes_.put("GET /apps", this::appList);
		routes_.put("GET /apps/*/icon", this::appIcon);
		routes_.put("GET /apps/*/package", this::appPackage);
		routes_.put("GET /apps/*/file", this::appFile);
		routes_.put("POST /register", this::register);
		routes_.put("POST /showcenter/exit", this::showCenterExit);
		routes_.put("GET /files/*", this::file);
		routes_.put("GET /upload/query", this::uploadQuery);
		routes_.put("POST /upload", this::upload);
		routes_.put("POST /push/register", this::pushRegister);
		routes_.put("POST /push/unregister", this::pushUnregister);
		routes_.put("GET /push/channels", this::pushChannels);
		routes_.put("POST /push/subscribe", this::pushSubscribe);
		routes_.put("POST /push/unsubscribe", this::pushUnsubscribe);
		routes_.put("GET /push/messages", this::pushMessages);
		routes_.put("POST /market/categories", this::marketCategories);
		routes_.put("POST /market/apps", this::marketApps);
		routes_.put("GET /market/*", this::marketFile);
		routes_.put("GET /client", this::client);
		routes_.put("POST /uaaup", this::uaaUpload);
		server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server_.createContext("/", this::dispatch);
		// each request on its own thread, so that the gateway's fetch may lead back to this server
		server_.setExecutor(Executors.newCachedThreadPool(run -> {
			Thread thread = new Thread(run);
			thread.setDaemon(true);
			return thread;
		}));
		server_.start();
	}

	/**
	 * Starts a server on 127.0.0.1 on a free port that serves from folder; the client reaches it
	 * with the settings' address 127.0.0.1 and getPort().
	 */
	public static PlatformServer start(File folder) {
		return start(folder, 0);
	}

	/**
	 * Starts a server on 127.0.0.1 on this port (0 a free one) that serves from folder.
	 */
	public static PlatformServer start(File folder, int port) {
		try {
			return new PlatformServer(folder, port);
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
	 * GET /apps/<appid>/file?url=<url>: the platform server fetches a file of the app's server (an
	 * image of a page's control) for the client and hands it on, with the status that it got.
	 */
	private void appFile(HttpExchange exchange, String[] path) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		URL url = new URL(URLDecoder.decode(query == null ? "" : query.replaceFirst("^url=", ""), "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int status = conn.getResponseCode();
		send(exchange, status, "application/octet-stream", status == 200 ? conn.getInputStream().readAllBytes() : new byte[0]);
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
	 * GET /files/<name>: the file files/<name>.
	 */
	private void file(HttpExchange exchange, String[] path) throws Exception {
		File file = new File(folder_, "files/" + path[1]);
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/**
	 * GET /upload/query, headers formsubmitid and form-length: {"receivedlength": n}, the bytes of
	 * that form that upload/<formsubmitid>.part holds.
	 */
	private void uploadQuery(HttpExchange exchange, String[] path) throws Exception {
		JsonObject answer = new JsonObject();
		answer.addProperty("receivedlength", uploadPart(exchange).length());
		sendJson(exchange, answer);
	}

	/**
	 * POST /upload: a multipart form, headers formsubmitid and Content-Range "bytes n-(N-1)/N",
	 * is added to upload/<formsubmitid>.part when n is what that holds; once all N bytes are
	 * there, its fields go to upload/<formsubmitid>/form.txt (name=value lines) and its files to
	 * upload/<formsubmitid>/<file name>. Another body (a form, n1=v1&n2=v2) is added to
	 * upload/forms.log as a line. Answers {"result":0 or 1,"resulttext","showtype":0}.
	 */
	private void upload(HttpExchange exchange, String[] path) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int result = 1;
		String text;
		if (!type.startsWith("multipart/form-data")) {
			new File(folder_, "upload").mkdirs();
			log("upload/forms.log", new String(body, StandardCharsets.UTF_8));
			result = 0;
			text = "form received";
		} else {
			File part = uploadPart(exchange);
			Matcher range = Pattern.compile("bytes (\\d+)-\\d+/(\\d+)")
					.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
			if (!range.matches() || Long.parseLong(range.group(1)) != part.length()) {
				text = "expected the bytes from " + part.length();
			} else {
				try (FileOutputStream out = new FileOutputStream(part, true)) {
					out.write(body);
				}
				text = "received " + part.length() + " of " + range.group(2) + " bytes";
				if (part.length() == Long.parseLong(range.group(2))) {
					File dir = new File(part.getParent(), part.getName().replace(".part", ""));
					dir.mkdirs();
					String form = new String(Files.readAllBytes(part.toPath()), StandardCharsets.ISO_8859_1);
					StringBuilder fields = new StringBuilder();
					for (String item : form.split(Pattern.quote("\r\n--" + type.replaceAll(".*boundary=", "")))) {
						int head = item.indexOf("\r\n\r\n");
						Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(item);
						Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(item);
						if (head >= 0 && file.find() && file.start() < head) {
							Files.write(new File(dir, new File(file.group(1)).getName()).toPath(),
									item.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
						} else if (head >= 0 && name.find()) {
							fields.append(name.group(1)).append('=').append(item.substring(head + 4)).append('\n');
						}
					}
					Files.write(new File(dir, "form.txt").toPath(), fields.toString().getBytes(StandardCharsets.ISO_8859_1));
					part.delete();
					result = 0;
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("result", result);
		answer.addProperty("resulttext", text);
		answer.addProperty("showtype", 0);
		sendJson(exchange, answer);
	}

	/**
	 * POST /push/register {"clientid","pushtype","types":[{"type","parameter"}]}: kept in
	 * push/clients/<clientid>.json with the client's channels.
	 */
	private void pushRegister(HttpExchange exchange, String[] path) throws Exception {
		JsonObject ask = JsonParser.parseString(body(exchange)).getAsJsonObject();
		JsonObject client = pushClient(ask.get("clientid").getAsString());
		client = client == null ? new JsonObject() : client;
		client.add("pushtype", ask.get("pushtype"));
		client.add("types", ask.get("types"));
		if (!client.has("channels")) {
			client.add("channels", new JsonArray());
		}
		savePushClient(ask.get("clientid").getAsString(), client);
		sendJson(exchange, code(0, null));
	}

	/**
	 * POST /push/unregister {"clientid"}: the client's registration goes.
	 */
	private void pushUnregister(HttpExchange exchange, String[] path) throws Exception {
		String id = JsonParser.parseString(body(exchange)).getAsJsonObject().get("clientid").getAsString();
		sendJson(exchange, pushClientFile(id).delete() ? code(0, null) : code(1, "not registered"));
	}

	/**
	 * GET /push/channels?clientid=: {"code":0,"pushtype","channels":[{"id","params":[{"key","name"}]}]},
	 * the channels that the client subscribed.
	 */
	private void pushChannels(HttpExchange exchange, String[] path) throws Exception {
		JsonObject client = pushClient(query(exchange, "clientid"));
		if (client == null) {
			sendJson(exchange, code(1, "not registered"));
			return;
		}
		JsonObject answer = code(0, null);
		answer.add("pushtype", client.get("pushtype"));
		answer.add("channels", client.get("channels"));
		sendJson(exchange, answer);
	}

	/**
	 * POST /push/subscribe {"clientid","channels":[{"id","params"}]}: the channels are added to
	 * the client's, replacing those with the same id.
	 */
	private void pushSubscribe(HttpExchange exchange, String[] path) throws Exception {
		JsonObject ask = JsonParser.parseString(body(exchange)).getAsJsonObject();
		JsonObject client = pushClient(ask.get("clientid").getAsString());
		if (client == null) {
			sendJson(exchange, code(1, "not registered"));
			return;
		}
		JsonArray channels = without(client.getAsJsonArray("channels"), ids(ask.getAsJsonArray("channels")));
		channels.addAll(ask.getAsJsonArray("channels"));
		client.add("channels", channels);
		savePushClient(ask.get("clientid").getAsString(), client);
		sendJson(exchange, code(0, null));
	}

	/**
	 * POST /push/unsubscribe {"clientid","channels":["id",…]}: those channels leave the client's.
	 */
	private void pushUnsubscribe(HttpExchange exchange, String[] path) throws Exception {
		JsonObject ask = JsonParser.parseString(body(exchange)).getAsJsonObject();
		JsonObject client = pushClient(ask.get("clientid").getAsString());
		if (client == null) {
			sendJson(exchange, code(1, "not registered"));
			return;
		}
		client.add("channels", without(client.getAsJsonArray("channels"), ask.getAsJsonArray("channels")));
		savePushClient(ask.get("clientid").getAsString(), client);
		sendJson(exchange, code(0, null));
	}

	/**
	 * GET /push/messages?clientid=: {"code":0,"messages":[…]}, the files of push/messages in
	 * name order, each a message as the client's push store takes it (its pushid, when it has
	 * none, the file's name without .json). A message with a "channelid" goes only to a client
	 * that subscribed that channel. Each goes once: it moves to push/sent/<clientid>/, in place of one
	 * of its name sent before.
	 */
	private synchronized void pushMessages(HttpExchange exchange, String[] path) throws Exception {
		String id = query(exchange, "clientid");
		JsonObject client = pushClient(id);
		File[] files = new File(folder_, "push/messages").listFiles((dir, name) -> name.endsWith(".json"));
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		JsonArray messages = new JsonArray();
		File sent = new File(folder_, "push/sent/" + id);
		sent.mkdirs();
		for (File file : files) {
			JsonObject message = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			String channel = message.has("channelid") ? message.get("channelid").getAsString() : "";
			if (channel.length() > 0 && (client == null
					|| !ids(client.getAsJsonArray("channels")).contains(message.get("channelid")))) {
				continue;
			}
			if (!message.has("pushid")) {
				message.addProperty("pushid", file.getName().replaceAll("\\.json$", ""));
			}
			messages.add(message);
			Files.move(file.toPath(), new File(sent, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		JsonObject answer = code(0, null);
		answer.add("messages", messages);
		sendJson(exchange, answer);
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

	/**
	 * GET /client: {"version","url"}, the version in market/client.version ("" without it) and the url of
	 * market/client.apk.
	 */
	private void client(HttpExchange exchange, String[] path) throws Exception {
		File version = new File(folder_, "market/client.version");
		JsonObject answer = new JsonObject();
		answer.addProperty("version", version.isFile() ? Files.readString(version.toPath()).trim() : "");
		answer.addProperty("url", marketUrl(exchange, new JsonPrimitive("client.apk")));
		sendJson(exchange, answer);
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

	/**
	 * POST /uaaup (the analytics agent's report url + "/uaaup"): its records as JSON; kept in
	 * uaaup.log, one upload per line.
	 */
	private void uaaUpload(HttpExchange exchange, String[] path) throws Exception {
		log("uaaup.log", JsonParser.parseString(body(exchange)).toString());
		sendJson(exchange, ok());
	}

	private synchronized void log(String name, String line) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(folder_, name), true);
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/**
	 * @return the form's part file, upload/<formsubmitid>.part, which may not exist yet
	 */
	private File uploadPart(HttpExchange exchange) {
		String id = String.valueOf(exchange.getRequestHeaders().getFirst("formsubmitid")).replaceAll("[^0-9a-zA-Z]", "");
		new File(folder_, "upload").mkdirs();
		return new File(folder_, "upload/" + id + ".part");
	}

	private File pushClientFile(String clientid) {
		return new File(folder_, "push/clients/" + clientid.replaceAll("[^0-9a-zA-Z_.-]", "_") + ".json");
	}

	/**
	 * @return the client's registration, or null when it isn't registered
	 */
	private JsonObject pushClient(String clientid) throws IOException {
		File file = pushClientFile(clientid);
		return file.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject() : null;
	}

	private synchronized void savePushClient(String clientid, JsonObject client) throws IOException {
		File file = pushClientFile(clientid);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), client.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the ids of the channels ({"id", "params"} each)
	 */
	private static JsonArray ids(JsonArray channels) {
		JsonArray ids = new JsonArray();
		for (JsonElement channel : channels) {
			ids.add(channel.getAsJsonObject().get("id"));
		}
		return ids;
	}

	/**
	 * @return the channels whose id is not one of ids
	 */
	private static JsonArray without(JsonArray channels, JsonArray ids) {
		JsonArray rest = new JsonArray();
		for (JsonElement channel : channels) {
			if (!ids.contains(channel.getAsJsonObject().get("id"))) {
				rest.add(channel);
			}
		}
		return rest;
	}

	// ---- HTTP ----

	/**
	 * @return the request's query parameter (decoded), "" when missing
	 */
	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/**
	 * @return {"code": code} with the message when there is one
	 */
	private static JsonObject code(int code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		if (message != null) {
			answer.addProperty("message", message);
		}
		return answer;
	}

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
