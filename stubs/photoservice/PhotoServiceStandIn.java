/*
 * Runs one HttpServer on a free loopback port, and every request reads and changes the same maps
 * of users, media and likes; start() has to run before the app makes requests, and stop() also
 * clears the base-URL property.
 */
package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;

/**
 * STAND-IN for the photo service, which can't be reached here: a small HTTP server on the loopback
 * address that answers the v1 API calls the app makes, computed from the users and media in
 * data.json beside this file, in the service's reply shape. Likes that the app adds or takes back
 * change its data. Image addresses point back at it, and each image is a small PNG of one colour
 * worked out from the media or the user it shows. The sign-in page is not rebuilt: a plain page
 * offers two links, allow (to the redirect address with the first user's token) and deny.
 * start() points the app at it through InstagramAPI.BASE_URL_PROPERTY.
 */
public class PhotoServiceStandIn {

	private final HttpServer server;
	private final String base;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> media = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	private final long now = System.currentTimeMillis() / 1000;

	private PhotoServiceStandIn() throws IOException, JSONException {
		InputStream in = PhotoServiceStandIn.class.getResourceAsStream("data.json");
		JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		JSONArray userArray = data.getJSONArray("users");
		for (int i = 0; i < userArray.length(); i++) {
			users.put(userArray.getJSONObject(i).getString("id"), userArray.getJSONObject(i));
		}
		JSONArray mediaArray = data.getJSONArray("media");
		for (int i = 0; i < mediaArray.length(); i++) {
			JSONObject item = mediaArray.getJSONObject(i);
			media.put(item.getString("id"), item);
			likes.put(item.getString("id"), strings(item.getJSONArray("likes")));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Starts a stand-in with the data file's state and points the app at it. */
	public static PhotoServiceStandIn start() throws IOException, JSONException {
		PhotoServiceStandIn standIn = new PhotoServiceStandIn();
		standIn.server.start();
		System.setProperty(InstagramAPI.BASE_URL_PROPERTY, standIn.base);
		return standIn;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty(InstagramAPI.BASE_URL_PROPERTY);
	}

	/** The access token of the user with that name. */
	public String tokenOf(String username) {
		for (JSONObject user : users.values()) {
			if (user.optString("username").equals(username)) {
				return user.optString("token");
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		try {
			if (path.startsWith("/v1/")) {
				JSONObject reply = api(exchange.getRequestMethod(), path.substring(4).split("/"),
						users.values().stream().filter(u -> u.optString("token").equals(query.get("access_token")))
								.findFirst().orElse(null));
				send(exchange, reply.getJSONObject("meta").getInt("code"), "application/json", reply.toString());
			} else if (path.startsWith("/img/")) {
				// /img/{media or user id}/{size}.png
				String[] parts = path.split("/");
				int size = Integer.parseInt(parts[3].replace(".png", ""));
				send(exchange, 200, "image/png", png(size, parts[2].hashCode() & 0xFFFFFF));
			} else if (path.startsWith("/oauth/authorize")) {
				String redirect = query.get("redirect_uri");
				String token = users.values().iterator().next().optString("token");
				send(exchange, 200, "text/html", "<html><body><p>Let the app see your photos?</p>"
						+ "<a id=\"allow\" href=\"" + redirect + "#access_token=" + token + "\">Allow</a> "
						+ "<a id=\"deny\" href=\"" + redirect + "?error=access_denied&error_reason=user_denied\">Deny</a>"
						+ "</body></html>");
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	private JSONObject api(String method, String[] path, JSONObject self) throws JSONException {
		if (self == null) {
			return error("OAuthAccessTokenException", "The access_token provided is invalid.");
		}
		String selfId = self.getString("id");
		if (path[0].equals("users") && path.length > 1) {
			if (path.length == 3 && path[1].equals("self") && path[2].equals("feed")) {
				List<String> follows = strings(self.getJSONArray("follows"));
				return list(mediaWhere(m -> follows.contains(m.optString("owner")), self));
			}
			if (path.length == 4 && path[1].equals("self") && path[3].equals("liked")) {
				return list(mediaWhere(m -> likes.get(m.optString("id")).contains(selfId), self));
			}
			JSONObject user = path[1].equals("self") ? self : users.get(path[1]);
			if (user == null) {
				return error("APINotFoundError", "this user does not exist");
			}
			String userId = user.getString("id");
			if (path.length == 2) {
				// A user object here carries only id, username, full name and picture, with no
				// counts of media, follows or followers, unlike the service's user objects.
				return ok(userJson(user));
			} else if (path.length == 4 && path[2].equals("media") && path[3].equals("recent")) {
				return list(mediaWhere(m -> m.optString("owner").equals(userId), self));
			} else if (path.length == 3 && path[2].equals("follows")) {
				return list(usersJson(strings(user.getJSONArray("follows"))));
			} else if (path.length == 3 && path[2].equals("followed-by")) {
				List<String> followers = new ArrayList<String>();
				for (JSONObject other : users.values()) {
					if (strings(other.getJSONArray("follows")).contains(userId)) {
						followers.add(other.getString("id"));
					}
				}
				return list(usersJson(followers));
			}
		} else if (path[0].equals("media") && path.length > 1) {
			if (path.length == 2 && path[1].equals("popular")) {
				// Popular lists every media item, ordered by like count, instead of a selection
				// made by the service.
				List<JSONObject> popular = mediaWhere(m -> true, self);
				popular.sort(Comparator.comparingInt((JSONObject m) -> -m.optJSONObject("likes").optInt("count")));
				return list(popular);
			}
			JSONObject item = media.get(path[1]);
			if (item == null) {
				return error("APINotFoundError", "invalid media id");
			}
			List<String> itemLikes = likes.get(path[1]);
			if (path.length == 2) {
				return ok(mediaJson(item, self));
			} else if (path.length == 3 && path[2].equals("comments")) {
				return ok(commentsJson(item));
			} else if (path.length == 3 && path[2].equals("likes")) {
				if (method.equals("POST") && !itemLikes.contains(selfId)) {
					itemLikes.add(selfId);
				} else if (method.equals("DELETE")) {
					itemLikes.remove(selfId);
				}
				return method.equals("GET") ? ok(new JSONArray(usersJson(itemLikes))) : ok(JSONObject.NULL);
			}
		}
		return error("APINotFoundError", "this endpoint does not exist");
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data);
	}

	private static JSONObject list(List<JSONObject> data) throws JSONException {
		// The pagination object is always empty, so every list comes back on one page, whereas the
		// service pages long lists with a next_url.
		return ok(new JSONArray(data)).put("pagination", new JSONObject());
	}

	private static JSONObject error(String type, String message) throws JSONException {
		return new JSONObject().put("meta",
				new JSONObject().put("code", 400).put("error_type", type).put("error_message", message));
	}

	/** The media items that pass the test, newest first, as the given user sees them. */
	private List<JSONObject> mediaWhere(Predicate<JSONObject> test, JSONObject self) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : media.values()) {
			if (test.test(item)) {
				items.add(item);
			}
		}
		items.sort(Comparator.comparingLong(m -> m.optLong("age_seconds")));
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			result.add(mediaJson(item, self));
		}
		return result;
	}

	private JSONObject mediaJson(JSONObject item, JSONObject self) throws JSONException {
		String id = item.getString("id");
		JSONObject json = new JSONObject().put("id", id).put("type", item.getString("type"))
				.put("created_time", String.valueOf(now - item.getLong("age_seconds")))
				.put("filter", item.isNull("filter") ? JSONObject.NULL : item.getString("filter"))
				.put("location", item.isNull("location") ? JSONObject.NULL
						: new JSONObject().put("name", item.getString("location")))
				.put("user", userJson(users.get(item.getString("owner"))))
				.put("images", new JSONObject().put("thumbnail", address(id, 16)).put("low_resolution", address(id, 32))
						.put("standard_resolution", address(id, 64)))
				.put("likes", new JSONObject().put("count", likes.get(id).size()).put("data", new JSONArray(usersJson(likes.get(id)))))
				.put("comments", new JSONObject().put("count", item.getJSONArray("comments").length())
						.put("data", commentsJson(item)))
				.put("user_has_liked", likes.get(id).contains(self.getString("id")));
		if (item.getString("type").equals("video")) {
			// These video addresses match no handled path and so are answered with 404; no video
			// is served here.
			json.put("videos", new JSONObject()
					.put("low_resolution", new JSONObject().put("url", base + "/video/" + id + "/low.mp4"))
					.put("standard_resolution", new JSONObject().put("url", base + "/video/" + id + "/standard.mp4")));
		}
		return json;
	}

	private JSONObject address(String id, int size) throws JSONException {
		return new JSONObject().put("url", base + "/img/" + id + "/" + size + ".png");
	}

	private JSONArray commentsJson(JSONObject item) throws JSONException {
		JSONArray comments = item.getJSONArray("comments");
		JSONArray result = new JSONArray();
		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.getJSONObject(i);
			// Comment ids are built from the media id and position, as in "m1-c1" for the first
			// comment of media "m1", and comments carry no created_time, unlike the service's
			// comment objects.
			result.put(new JSONObject().put("id", item.getString("id") + "-c" + (i + 1)).put("text", comment.getString("text"))
					.put("from", userJson(users.get(comment.getString("from")))));
		}
		return result;
	}

	private JSONObject userJson(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getString("id")).put("username", user.getString("username"))
				.put("full_name", user.getString("full_name"))
				.put("profile_picture", base + "/img/" + user.getString("id") + "/16.png");
	}

	private List<JSONObject> usersJson(List<String> ids) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String id : ids) {
			result.add(userJson(users.get(id)));
		}
		return result;
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getString(i));
		}
		return result;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A square PNG of one colour: 8-bit RGB, each row with filter byte 0. */
	private static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < size; y++) {
			deflater.write(0);
			for (int x = 0; x < size; x++) {
				deflater.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerOut = new DataOutputStream(header);
		headerOut.writeInt(size);
		headerOut.writeInt(size);
		headerOut.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
