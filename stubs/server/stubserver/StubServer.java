/*
 * Replacement server for every server the app calls (a test-time stand-in; not part of the app).
 * One JDK com.sun.net.httpserver on 127.0.0.1 answering proxy-form requests by host and path, so the
 * app reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>):
 * - GET  /mobilesetting.txt          the web service base URL (http://<requested host>)
 * - POST /mobile/...                 the web service (body json=<JSON>), computed from stubs/server/data.json;
 *                                    saved reviews and photos are kept in memory and read back
 * - GET  /getdata/config.php?id=     the map configuration that Configs parses, for any device id
 * - GET  /tiles/<set>/<z>/<x>/<y>, any ...z=&x=&y= URL, any WMS GetMap (bbox=)
 *                                    placeholder PNG tiles, colour differing between neighbours
 * - GET  /getdata/building.php       floorplan building lookup (bbox=, or b= polygon)
 * - GET  traffic.example ...getfeatureinfo   traffic feature lookup near the tapped pixel
 * - GET  /images/<name>              uploaded photos, else a placeholder PNG made from the name
 * - GET  /maps/api/geocode/xml?latlng=   reverse geocoding: the nearest POI's address, district and province
 * Run: java -cp <test classes>:<android-all jar> stubserver.StubServer <port, 0 = any> [data.json]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static final Pattern ZXY = Pattern.compile("[?&/]z=([\\d,]+)&x=([\\d,]+)&y=([\\d,]+)");
	private static final int[][] PALETTE = {{0xe8, 0xe0, 0xc8}, {0xc8, 0xdc, 0xe8}, {0xd8, 0xe8, 0xc8}, {0xe8, 0xcc, 0xd8}};

	private final HttpServer server;
	private final JSONObject data;
	private final List<JSONObject> comments = new ArrayList<>();
	private final List<JSONObject> pictures = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int nextId = 10000;
	private boolean verbose;

	private StubServer(int port, File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < data.getJSONArray("comments").length(); i++) {
			comments.add(data.getJSONArray("comments").getJSONObject(i));
		}
		for (int i = 0; i < data.getJSONArray("pictures").length(); i++) {
			pictures.add(data.getJSONArray("pictures").getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the server on 127.0.0.1 (port 0 = any free port) with stubs/server/data.json. */
	public static StubServer start(int port) throws IOException, JSONException {
		return start(port, new File("stubs/server/data.json"));
	}

	public static StubServer start(int port, File dataFile) throws IOException, JSONException {
		return new StubServer(port, dataFile);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
		s.verbose = true;
		System.out.println("StubServer listening on 127.0.0.1:" + s.getPort());
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
					: ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + host;
			String path = uri.getPath() == null ? "/" : uri.getPath();
			String full = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
			Map<String, String> query = query(uri.getRawQuery());
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + uri);
			}
			Matcher zxy = ZXY.matcher(full);
			if (path.endsWith("/mobilesetting.txt")) {
				send(ex, 200, "text/plain; charset=utf-8", (base + "\n").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/mobile/")) {
				JSONObject reply;
				try {
					reply = mobile(path, body(ex), base);
				} catch (JSONException | RuntimeException e) {
					reply = error("Bad request: " + e.getMessage());
				}
				sendJson(ex, reply);
			} else if (path.endsWith("/getdata/config.php")) {
				String config = data.getJSONObject("config").toString().replace("{base}", base.replace("/", "\\/"));
				sendJson(ex, new JSONObject(config));
			} else if (path.endsWith("/getdata/building.php")) {
				sendJson(ex, buildings(query));
			} else if ("getfeatureinfo".equalsIgnoreCase(query.get("request"))) {
				sendJson(ex, traffic(query));
			} else if (path.endsWith("/maps/api/geocode/xml")) {
				send(ex, 200, "application/xml; charset=utf-8", geocode(query).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/")) {
				String name = path.substring("/images/".length());
				byte[] upload;
				synchronized (this) {
					upload = uploads.get(name);
				}
				if (upload != null) {
					send(ex, 200, "image/jpeg", upload);
				} else {
					int h = name.hashCode();
					send(ex, 200, "image/png", png(64, 64, 0x40 + (h & 0x7f), 0x40 + (h >> 8 & 0x7f), 0x40 + (h >> 16 & 0x7f), 255, false));
				}
			} else if (path.startsWith("/tiles/")) {
				String[] p = path.split("/");
				tile(ex, p[2], num(p[3]), num(p[4]), num(p[5].replace(".png", "")), p[2].startsWith("overlay"));
			} else if (zxy.find()) {
				tile(ex, uri.getHost() + path, num(zxy.group(1)), num(zxy.group(2)), num(zxy.group(3)), false);
			} else if (query.containsKey("bbox")) {
				// WMS GetMap: the tile's x/y come from its bounding box (EPSG:4326 Web Mercator tiles,
				// else box units).
				String[] b = query.get("bbox").split(",");
				double minX = Double.parseDouble(b[0]), minY = Double.parseDouble(b[1]);
				double maxX = Double.parseDouble(b[2]), maxY = Double.parseDouble(b[3]);
				long x, y, z = 0;
				if (Math.abs(minX) <= 180 && Math.abs(maxY) <= 90) {
					z = Math.round(Math.log(360 / (maxX - minX)) / Math.log(2));
					double n = Math.pow(2, z), lat = Math.toRadians(maxY);
					x = Math.round((minX + 180) / 360 * n);
					y = Math.round((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
				} else {
					x = Math.round(minX / (maxX - minX));
					y = Math.round(minY / (maxY - minY));
				}
				// A WMS GetMap server answers with an image of the requested layers over the bbox,
				// at the requested width, height and format. This stub always answers with a 256
				// by 256 PNG of one flat colour, whatever width, height or format the request asks
				// for. Layers and filter only shift that colour's shade through the set name it is
				// hashed from.
				tile(ex, host + path + query.get("layers") + query.get("filter"), z, x, y, true);
			} else {
				send(ex, 404, "text/plain", ("not found: " + uri).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// A client that hung up (the app aborts requests) or a bad request: nothing more to say.
			if (verbose) {
				System.out.println("  " + e);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq).toLowerCase(Locale.US), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** The JSON of a form body json=..., or an empty object. */
	private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		String json = query(body).get("json");
		return json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
	}

	private static long num(String s) {
		return Long.parseLong(s.replace(",", ""));
	}

	// ---------------------------------------------------------------- web service

	private JSONObject mobile(String path, JSONObject req, String base) throws JSONException {
		String lang = lang(req.optString("langId"));
		String imagePath = base + "/images/";
		synchronized (this) {
			switch (path) {
			case "/mobile/category/getcategories":
				return ok(imagePath).put("LUPD", data.getString("lastUpdate")).put("DATA", categories(data.getJSONArray("categories"), null, lang));
			case "/mobile/category/getgroupcategories":
				return ok(imagePath).put("DATA", categories(data.getJSONArray("groupCategories"), req.optString("pid"), lang));
			case "/mobile/category/getgroupmaps":
				return ok(imagePath).put("DATA", groupMaps(lang));
			case "/mobile/search/group":
				return ok(imagePath).put("DATA", poiList(search(req, true, data.getJSONObject("limits").getInt("search")), lang));
			case "/mobile/search/poi":
				return ok(imagePath).put("DATA", poiList(search(req, false, data.getJSONObject("limits").getInt("search")), lang));
			case "/mobile/inspica/group":
			case "/mobile/inspica/poi":
				return inspica(req, lang);
			case "/mobile/poi/info":
				JSONObject poi = poi(req.optString("pid"));
				if (poi == null) {
					return error("POI not found");
				}
				List<JSONObject> one = new ArrayList<>();
				one.add(poi);
				return ok(imagePath).put("DATA", poiList(one, lang));
			case "/mobile/picture/get":
				return gallery(req.optString("pid"), imagePath);
			case "/mobile/picture/save":
				return savePicture(req);
			case "/mobile/picture/change":
				return changePicture(req);
			case "/mobile/picture/delete":
				for (JSONObject p : pictures) {
					if (p.getString("pid").equals(req.optString("pid")) && p.getString("id").equals(req.optString("pictureid"))) {
						pictures.remove(p);
						return new JSONObject().put("SUCCESS", true);
					}
				}
				return error("Picture not found");
			case "/mobile/comment/get":
				return reviews(req.optString("pid"), imagePath, false);
			case "/mobile/comment/save":
				return saveReview(req, imagePath);
			default:
				return error("not implemented: " + path);
			}
		}
	}

	private static JSONObject ok(String imagePath) throws JSONException {
		return new JSONObject().put("SUCCESS", true).put("IMAGEPATH", imagePath);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("SUCCESS", false).put("MESSAGE", message);
	}

	private String lang(String langId) throws JSONException {
		JSONArray thai = data.getJSONArray("thaiLangIds");
		for (int i = 0; i < thai.length(); i++) {
			if (thai.getString(i).equalsIgnoreCase(langId)) {
				return "th";
			}
		}
		return langId.toLowerCase(Locale.US).startsWith("th") ? "th" : "en";
	}

	private static String text(JSONObject o, String key, String lang) {
		JSONObject t = o.optJSONObject(key);
		return t == null ? o.optString(key) : t.optString(lang, t.optString("en"));
	}

	private static JSONArray categories(JSONArray list, String pid, String lang) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if (pid == null || pid.isEmpty() || pid.equals(c.optString("pid"))) {
				out.put(new JSONObject().put("ID", c.getString("id")).put("Name", text(c, "name", lang))
						.put("Image", c.getString("image")).put("SyncCategoryID", c.getString("syncId")));
			}
		}
		return out;
	}

	private JSONArray groupMaps(String lang) throws JSONException {
		JSONArray list = data.getJSONArray("groupmaps"), out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			out.put(new JSONObject().put("GroupmapId", g.getString("id")).put("GroupmapName", text(g, "name", lang))
					.put("GroupmapDesc", text(g, "desc", lang)).put("GroupmapIcon", g.getString("icon"))
					.put("Latitude", g.getString("lat")).put("Longitude", g.getString("lon")));
		}
		return out;
	}

	private JSONObject poi(String id) throws JSONException {
		JSONArray pois = data.getJSONArray("pois");
		for (int i = 0; i < pois.length(); i++) {
			if (pois.getJSONObject(i).getString("id").equals(id.trim())) {
				return pois.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean keywordMatch(JSONObject poi, String keyword) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		if (k.isEmpty()) {
			return true;
		}
		for (String key : new String[] {"name", "desc", "address"}) {
			for (String lang : new String[] {"en", "th"}) {
				if (text(poi, key, lang).toLowerCase(Locale.ROOT).contains(k)) {
					return true;
				}
			}
		}
		return poi.optString("road").toLowerCase(Locale.ROOT).contains(k);
	}

	private static boolean idFilter(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals(value);
	}

	/** Search by group map, category list, place ids, keyword and area (box, else radius), nearest first. */
	private List<JSONObject> search(JSONObject req, boolean group, int limit) throws JSONException {
		double lat = req.optDouble("lat", 0), lon = req.optDouble("lon", 0);
		List<String> cats = new ArrayList<>();
		for (String c : req.optString("category").split(",")) {
			if (!c.trim().isEmpty()) {
				cats.add(c.trim());
			}
		}
		double[] box = null;
		try {
			double a = Double.parseDouble(req.optString("latmin")), b = Double.parseDouble(req.optString("latmax"));
			double c = Double.parseDouble(req.optString("longmin")), d = Double.parseDouble(req.optString("longmax"));
			box = new double[] {Math.min(a, b), Math.max(a, b), Math.min(c, d), Math.max(c, d)};
		} catch (NumberFormatException e) {
			// no box: the radius, if any, applies
		}
		double distance = req.optDouble("distance", 0);
		List<JSONObject> out = new ArrayList<>();
		JSONArray pois = data.getJSONArray("pois");
		for (int i = 0; i < pois.length(); i++) {
			JSONObject p = pois.getJSONObject(i);
			double plat = p.getDouble("lat"), plon = p.getDouble("lon");
			String cat = String.valueOf(p.getInt(group ? "groupCategoryId" : "categoryId"));
			if (!(group ? idFilter(req.optString("gmID"), p.getString("gm")) : true)
					|| !(cats.isEmpty() || cats.contains(cat))
					|| !idFilter(req.optString("provinceid"), p.optString("provinceId"))
					|| !idFilter(req.optString("districtid"), p.optString("districtId"))
					|| !idFilter(req.optString("subdistrictid"), p.optString("subdistrictId"))
					|| !keywordMatch(p, req.optString("keyword"))) {
				continue;
			}
			if (box != null ? plat < box[0] || plat > box[1] || plon < box[2] || plon > box[3]
					: distance > 0 && km(lat, lon, plat, plon) > distance) {
				continue;
			}
			out.add(p);
		}
		out.sort(Comparator.comparingDouble(p -> km(lat, lon, p.optDouble("lat"), p.optDouble("lon"))));
		return out.size() > limit ? out.subList(0, limit) : out;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JSONObject byId(String list, String id) throws JSONException {
		JSONArray a = data.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("id").equals(id)) {
				return a.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	private int commentCount(String pid) throws JSONException {
		int n = 0;
		for (JSONObject c : comments) {
			n += c.getString("pid").equals(pid) ? 1 : 0;
		}
		return n;
	}

	private JSONArray poiList(List<JSONObject> pois, String lang) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : pois) {
			String id = p.getString("id");
			JSONObject groupCat = byId("groupCategories", String.valueOf(p.getInt("groupCategoryId")));
			boolean gallery = false;
			for (JSONObject pic : pictures) {
				gallery |= pic.getString("pid").equals(id);
			}
			JSONArray promotions = new JSONArray();
			JSONArray proms = p.getJSONArray("promotions");
			for (int i = 0; i < proms.length(); i++) {
				JSONObject pr = proms.getJSONObject(i);
				promotions.put(new JSONObject().put("PromotionID", pr.getInt("id")).put("PromotionImg", pr.getString("image"))
						.put("PromotionThumbnailImg", pr.getString("image")).put("ShortPromotionDesc", text(pr, "short", lang))
						.put("PromotionDesc", text(pr, "desc", lang)).put("POIID", Integer.parseInt(id)).put("POIName", text(p, "name", lang))
						.put("POILogo", p.getString("logo")).put("Addr", text(p, "address", lang)).put("Brand", pr.getString("brand"))
						.put("Validdate", pr.getString("valid")).put("Redeem", pr.getString("redeem")));
			}
			out.put(new JSONObject().put("ID", id).put("Name", text(p, "name", lang)).put("Description", text(p, "desc", lang))
					.put("Latitude", p.getDouble("lat")).put("Longitude", p.getDouble("lon")).put("Address", text(p, "address", lang))
					.put("Email", p.getString("email")).put("CategoryID", p.getInt("categoryId")).put("LocationID", p.getString("subdistrictId"))
					.put("FlagFavorite", false).put("FlagOwner", p.getBoolean("owner")).put("FavoriteID", "")
					.put("Promotion", promotions.length() > 0 ? "Y" : "N").put("Gallery", gallery ? "Y" : "N")
					.put("Picture", p.getString("picture")).put("Logo", p.getString("logo")).put("POIType", p.getString("type"))
					.put("LastUpdateDate", data.getString("lastUpdate")).put("GroupCategoryID", p.getInt("groupCategoryId"))
					.put("GroupCategoryName", text(groupCat, "name", lang)).put("GroupCategoryPinIcon", groupCat.optString("image"))
					.put("Phone", p.getJSONArray("phones")).put("Website", p.getJSONArray("websites"))
					.put("ShowroomURL", p.getString("showroomUrl")).put("SocialLink", p.getString("socialLink"))
					.put("ExtraformName", "").put("ExtraformURL", "").put("CountComment", String.valueOf(commentCount(id)))
					.put("Promotions", promotions).put("Comments", new JSONArray()));
		}
		return out;
	}

	/** One group "97" with every keyword match. */
	private JSONObject inspica(JSONObject req, String lang) throws JSONException {
		String keyword = req.optString("keyword");
		JSONArray docs = new JSONArray();
		JSONArray pois = data.getJSONArray("pois");
		int limit = data.getJSONObject("limits").getInt("inspica");
		for (int i = 0; i < pois.length() && docs.length() < limit; i++) {
			JSONObject p = pois.getJSONObject(i);
			if (keyword.trim().isEmpty() || !keywordMatch(p, keyword)) {
				continue;
			}
			String cat = String.valueOf(p.getInt("categoryId"));
			docs.put(new JSONObject().put("POIID", p.getString("id")).put("DataID", p.getString("id"))
					.put("Lat", String.valueOf(p.getDouble("lat"))).put("Long", String.valueOf(p.getDouble("lon")))
					.put("Name", text(p, "name", lang)).put("PoiType", p.getString("type")).put("CategoryID", cat)
					.put("CategoryName", text(byId("categories", cat), "name", lang)).put("Road", p.optString("road"))
					.put("ProvinceName", text(p, "province", lang)).put("DistrictName", text(p, "district", lang))
					.put("SubdistrictName", p.optString("subdistrict")));
		}
		JSONObject gm = byId("groupmaps", "97");
		JSONObject group = new JSONObject().put("GroupID", "97").put("GroupValue", text(gm, "name", lang))
				.put("NumFound", docs.length()).put("DocList", docs);
		return new JSONObject().put("SUCCESS", true).put("DATA", new JSONArray().put(group));
	}

	private JSONObject gallery(String pid, String imagePath) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject p : pictures) {
			if (p.getString("pid").equals(pid)) {
				items.put(new JSONObject().put("ID", p.getString("id")).put("Image", p.getString("image"))
						.put("ThumbImage", p.getString("thumb")).put("Description", p.optString("desc")));
			}
		}
		return new JSONObject().put("SUCCESS", true)
				.put("DATA", new JSONObject().put("IMAGEPATH", imagePath).put("GalleryItems", items));
	}

	/** Keeps a Base64 JPEG (line breaks allowed) and returns its image name, or null without one. */
	private String keepImage(JSONObject req) {
		String image = req.optString("image");
		if (image.isEmpty()) {
			return null;
		}
		String name = "upload-" + (nextId++) + ".jpg";
		uploads.put(name, Base64.getMimeDecoder().decode(image));
		return name;
	}

	private JSONObject savePicture(JSONObject req) throws JSONException {
		String pid = req.optString("pid");
		if (poi(pid) == null) {
			return error("POI not found");
		}
		int limit = data.getJSONObject("limits").getInt("galleryPerPoi"), n = 0;
		for (JSONObject p : pictures) {
			n += p.getString("pid").equals(pid) ? 1 : 0;
		}
		if (n >= limit) {
			return error("A place has at most " + limit + " photos");
		}
		String name = keepImage(req);
		if (name == null) {
			return error("No photo");
		}
		pictures.add(new JSONObject().put("id", String.valueOf(nextId++)).put("pid", pid).put("image", name).put("thumb", name).put("desc", ""));
		return new JSONObject().put("SUCCESS", true);
	}

	private JSONObject changePicture(JSONObject req) throws JSONException {
		for (JSONObject p : pictures) {
			if (p.getString("pid").equals(req.optString("pid")) && p.getString("id").equals(req.optString("pictureid"))) {
				String name = keepImage(req);
				if (name == null) {
					return error("No photo");
				}
				p.put("image", name).put("thumb", name);
				return new JSONObject().put("SUCCESS", true);
			}
		}
		return error("Picture not found");
	}

	/** The POI's reviews, oldest first, in the get or the save key set, with absolute image URLs. */
	private JSONObject reviews(String pid, String imagePath, boolean saveFormat) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : comments) {
			if (!c.getString("pid").equals(pid)) {
				continue;
			}
			String image = c.getString("image").isEmpty() ? "" : imagePath + c.getString("image");
			String owner = c.getString("ownerPicture").isEmpty() ? "" : imagePath + c.getString("ownerPicture");
			if (saveFormat) {
				out.put(new JSONObject().put("ID", String.valueOf(c.getInt("id"))).put("SpLinkID", pid).put("Comment", c.getString("desc"))
						.put("Picture", image).put("IsOwner", String.valueOf(c.optBoolean("mine"))).put("OwnerName", c.getString("owner"))
						.put("CreateDate", c.getString("created")).put("PostDate", c.getString("created"))
						.put("OwnerPicture", owner).put("Thumbnail", image));
			} else {
				out.put(new JSONObject().put("Id", String.valueOf(c.getInt("id"))).put("Description", c.getString("desc"))
						.put("Image", image).put("OwnerName", c.getString("owner")).put("CreateDate", c.getString("created"))
						.put("ProfilePicture", owner).put("Thumbnail", image));
			}
		}
		return new JSONObject().put("SUCCESS", true).put("DATA", out);
	}

	private JSONObject saveReview(JSONObject req, String imagePath) throws JSONException {
		String pid = req.optString("pid");
		if (poi(pid) == null) {
			return error("POI not found");
		}
		if (req.optString("desc").trim().isEmpty()) {
			return error("Please write a review");
		}
		String image = keepImage(req);
		JSONObject user = data.getJSONObject("user");
		comments.add(new JSONObject().put("id", nextId++).put("pid", pid).put("desc", req.getString("desc"))
				.put("image", image == null ? "" : image).put("owner", user.getString("name"))
				.put("ownerPicture", user.getString("picture")).put("mine", true)
				.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
		return reviews(pid, imagePath, true);
	}

	// ---------------------------------------------------------------- floorplan and traffic

	/** Buildings inside bbox=minLon,minLat,maxLon,maxLat or the b= polygon (lonXlat,...), else within 1 km of lat/lng. */
	private JSONObject buildings(Map<String, String> q) throws JSONException {
		double minLon = Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		String area = q.containsKey("bbox") ? q.get("bbox") : q.get("b");
		if (area != null) {
			String[] v = area.split("[,X]");
			for (int i = 0; i + 1 < v.length; i += 2) {
				double lon = Double.parseDouble(v[i]), lat = Double.parseDouble(v[i + 1]);
				minLon = Math.min(minLon, lon);
				maxLon = Math.max(maxLon, lon);
				minLat = Math.min(minLat, lat);
				maxLat = Math.max(maxLat, lat);
			}
		}
		JSONArray list = data.getJSONArray("buildings"), out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject b = list.getJSONObject(i);
			double lat = b.getDouble("latitude"), lon = b.getDouble("longitude");
			boolean in = area != null ? lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon
					: km(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")), lat, lon) <= 1;
			if (in) {
				out.put(new JSONObject().put("building", b));
			}
		}
		return new JSONObject().put("data", out);
	}

	/** WMS GetFeatureInfo: the road passing within 10 pixels of pixel x,y of the bbox, as a MultiLineString. */
	private JSONObject traffic(Map<String, String> q) throws JSONException {
		String[] b = q.get("bbox").split(",");
		double minLon = Double.parseDouble(b[0]), minLat = Double.parseDouble(b[1]);
		double maxLon = Double.parseDouble(b[2]), maxLat = Double.parseDouble(b[3]);
		double width = Double.parseDouble(q.get("width")), height = Double.parseDouble(q.get("height"));
		double px = Double.parseDouble(q.get("x")), py = Double.parseDouble(q.get("y"));
		JSONArray features = new JSONArray();
		JSONArray roads = data.getJSONArray("roads");
		for (int i = 0; i < roads.length(); i++) {
			JSONObject road = roads.getJSONObject(i);
			JSONArray c = road.getJSONArray("coordinates");
			double best = Double.MAX_VALUE, bestLon = 0, bestLat = 0;
			for (int j = 0; j + 1 < c.length(); j++) {
				// segment in screen pixels
				double ax = (c.getJSONArray(j).getDouble(0) - minLon) / (maxLon - minLon) * width;
				double ay = (maxLat - c.getJSONArray(j).getDouble(1)) / (maxLat - minLat) * height;
				double bx = (c.getJSONArray(j + 1).getDouble(0) - minLon) / (maxLon - minLon) * width;
				double by = (maxLat - c.getJSONArray(j + 1).getDouble(1)) / (maxLat - minLat) * height;
				double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
				double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / len));
				double d = Math.hypot(ax + t * (bx - ax) - px, ay + t * (by - ay) - py);
				if (d < best) {
					best = d;
					bestLon = minLon + (ax + t * (bx - ax)) / width * (maxLon - minLon);
					bestLat = maxLat - (ay + t * (by - ay)) / height * (maxLat - minLat);
				}
			}
			if (best <= 10) {
				Date now = new Date();
				JSONObject props = new JSONObject().put("r_name_t", road.getString("r_name_t")).put("r_name_e", road.getString("r_name_e"))
						.put("speed", road.getInt("speed")).put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now))
						.put("date", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now))
						.put("point_lat", bestLat).put("point_long", bestLon);
				JSONObject geometry = new JSONObject().put("type", "MultiLineString").put("coordinates", new JSONArray().put(c));
				features.put(new JSONObject().put("type", "Feature").put("geometry", geometry).put("properties", props));
			}
		}
		return new JSONObject().put("type", "FeatureCollection").put("features", features);
	}

	// ---------------------------------------------------------------- geocoder

	/** The GeocodeResponse for latlng=LAT,LON: the nearest POI's address, in the request's language. */
	private String geocode(Map<String, String> q) throws JSONException {
		String[] ll = q.get("latlng").split(",");
		String lang = lang(q.getOrDefault("language", ""));
		// Google's reverse geocoding returns every matching address, each with its components,
		// geometry and types. This stub returns at most one result holding only formatted_address.
		// That result comes from the data.json POI nearest to latlng, however far away it is,
		// because empty box fields and a zero distance leave search unfiltered. Only latlng and
		// language are read from the request.
		List<JSONObject> found = search(new JSONObject().put("lat", Double.parseDouble(ll[0])).put("lon", Double.parseDouble(ll[1])), false, 1);
		if (found.isEmpty()) {
			return "<GeocodeResponse><status>ZERO_RESULTS</status></GeocodeResponse>";
		}
		JSONObject nearest = found.get(0);
		String address = text(nearest, "address", lang) + ", " + text(nearest, "district", lang) + ", " + text(nearest, "province", lang);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse><status>OK</status><result><formatted_address>"
				+ address.replace("&", "&amp;").replace("<", "&lt;") + "</formatted_address></result></GeocodeResponse>";
	}

	// ---------------------------------------------------------------- placeholder tiles

	/**
	 * A 256 px tile: colour (x + 2y) mod 4 of a palette shifted per tile set, so any two neighbouring
	 * tiles differ; overlay tiles are mostly transparent. A darker border marks the tile edge.
	 */
	private static void tile(HttpExchange ex, String set, long z, long x, long y, boolean overlay) throws IOException {
		int[] c = PALETTE[(int) Math.floorMod(x + 2 * y, 4L)];
		int shift = Math.floorMod(set.hashCode() + (int) z * 7, 24) - 12;
		send(ex, 200, "image/png", png(256, 256, clamp(c[0] + shift), clamp(c[1] - shift), clamp(c[2] + shift / 2), overlay ? 0x50 : 255, true));
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	/** An RGBA PNG of one colour, with an optional darker one-pixel border. */
	private static byte[] png(int w, int h, int r, int g, int b, int a, boolean border) throws IOException {
		byte[] raw = new byte[h * (1 + 4 * w)];
		for (int row = 0, i = 0; row < h; row++) {
			raw[i++] = 0; // filter: none
			for (int col = 0; col < w; col++) {
				boolean edge = border && (row == 0 || col == 0 || row == h - 1 || col == w - 1);
				raw[i++] = (byte) (edge ? r / 2 : r);
				raw[i++] = (byte) (edge ? g / 2 : g);
				raw[i++] = (byte) (edge ? b / 2 : b);
				raw[i++] = (byte) (edge ? Math.max(a, 0xa0) : a);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(int32(w));
		ihdr.write(int32(h));
		ihdr.write(new byte[] {8, 6, 0, 0, 0}); // 8 bit, RGBA
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(int32(body.length));
		out.write(t);
		out.write(body);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
	}
}
