// Stands in for the app maker's zone/material/ads/file server (not available): a local HTTP server over stubs/server-data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Answers the requests built on org.dradelor.videoeditor.database.ConfigServer's addresses.
 * Data folder (system property "replacementserver.data", default stubs/server-data):
 * app_start.json (update info per package), music_types.json (music categories),
 * shuffle.json (the ad-shuffle answer's settings, e.g. app_featured_status; "ad_id": placement id per ad network, else ""),
 * materials.json (music 7, theme 5/6, sound 4 items; text fields are {lang: text} maps; an item with "repeat": n
 * stands for n items of ids id..id+n-1, named "name 1".."name n"),
 * zip/&lt;materialId&gt;.zip (the downloads), zonefile/ (icons, music previews), so/ and download/ (if present).
 * Request parameters are read from the query, a form body or a JSON body (also JSON given as a whole query/field).
 */
public class ReplacementServer {
    private static final int PAGE = 50;
    private static HttpServer server;
    private static File dataDir;
    private static JsonObject appStart, shuffleSettings;
    private static JsonArray musicTypes, materials;
    private static final Map<Integer, Integer> downloads = new ConcurrentHashMap<>();
    private static final Map<Integer, int[]> ratings = new ConcurrentHashMap<>();
    private static final Set<String> devices = ConcurrentHashMap.newKeySet();

    interface Route {
        void handle(HttpExchange ex, Map<String, String> p) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("replacementserver.data", args[1]);
        System.out.println("ReplacementServer at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the base address, e.g. http://127.0.0.1:8080 */
    public static synchronized String start(int port) throws IOException {
        dataDir = new File(System.getProperty("replacementserver.data", "stubs/server-data"));
        appStart = JsonParser.parseString(read("app_start.json")).getAsJsonObject();
        musicTypes = JsonParser.parseString(read("music_types.json")).getAsJsonArray();
        shuffleSettings = JsonParser.parseString(read("shuffle.json")).getAsJsonObject();
        materials = new JsonArray();
        for (JsonElement e : JsonParser.parseString(read("materials.json")).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            int n = m.has("repeat") ? m.remove("repeat").getAsInt() : 1, id = m.get("id").getAsInt();
            for (int i = 0; i < n; i++) {
                JsonObject c = m.deepCopy();
                c.addProperty("id", id + i);
                if (n > 1) for (Map.Entry<String, JsonElement> t : c.getAsJsonObject("material_name").entrySet())
                    t.setValue(new JsonPrimitive(t.getValue().getAsString() + " " + (i + 1)));
                materials.add(c);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ReplacementServer");
            t.setDaemon(true);
            return t;
        }));
        route("/", (ex, p) -> send(ex, 404, "text/plain", "not found".getBytes()));
        route("/zone/", ReplacementServer::zone);
        route("/ads/api", ReplacementServer::ads);
        route("/shuffleClient/getShuffleInfo.htm", ReplacementServer::shuffle);
        route("/material/api", (ex, p) -> {
            if ("downMaterialItem".equals(p.get("method"))) download(ex, p, "any");
            else send(ex, 404, "text/plain", "not found".getBytes());
        });
        for (String dir : new String[]{"/zonefile/", "/so/", "/download/"}) {
            route(dir, (ex, p) -> sendFile(ex, ex.getRequestURI().getPath().contains("..") ? null
                    : new File(dataDir, ex.getRequestURI().getPath().substring(1))));
        }
        server.start();
        return getUrl();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void route(String path, Route r) {
        server.createContext(path, ex -> {
            try {
                r.handle(ex, params(ex));
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    // ---- /zone/<client>/<page>.htm (HttpRequestHelper, MaterialMusicAdapter, MaterialDownloadTask, theme screens)
    private static void zone(HttpExchange ex, Map<String, String> p) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/zone".length());
        switch (path) {
            case "/musicClient/getMusicTypeList.htm": {
                JsonObject r = page(musicTypes, p);
                for (JsonElement t : r.getAsJsonArray("list")) {
                    JsonObject o = t.getAsJsonObject();
                    o.addProperty("icon_url", base(ex) + "/zonefile/" + o.get("icon_url").getAsString());
                }
                r.add("musicTypelist", r.remove("list"));
                json(ex, r);
                return;
            }
            case "/musicClient/getMusics.htm": {
                String typeId = p.get("typeId");
                if (typeId != null && find(musicTypes, typeId) == null) break;
                String type = p.getOrDefault("materialType", "7");
                JsonArray items = new JsonArray();
                for (JsonElement e : materials) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("material_type").getAsString().equals(type)
                            && (typeId == null || m.has("type_id") && m.get("type_id").getAsString().equals(typeId))) items.add(m);
                }
                JsonObject r = page(items, p);
                for (JsonElement m : r.getAsJsonArray("list")) {
                    int id = m.getAsJsonObject().get("id").getAsInt();
                    m.getAsJsonObject().addProperty("file_size", new File(dataDir, "zip/" + id + ".zip").length());
                }
                r.add("materiallist", r.remove("list"));
                r.addProperty("ret", 1);
                r.addProperty("totalPageNum", (items.size() + PAGE - 1) / PAGE);
                r.addProperty("resource_url", base(ex) + "/zonefile/");
                json(ex, r);
                return;
            }
            case "/themeClient/downloadMaterial.htm":
                download(ex, p, "theme");
                return;
            case "/musicClient/downloadMaterial.htm":
                download(ex, p, "music");
                return;
            case "/soundClient/downloadMaterial.htm":
                download(ex, p, "sound");
                return;
            case "/themeClient/downloadSuccess.htm":
            case "/musicClient/downloadSuccess.htm":
            case "/soundClient/downloadSuccess.htm": {
                JsonObject m = find(materials, p.get("materialId"));
                if (m == null || !kindOf(path.substring(1, path.indexOf("Client")), m)) break;
                int id = m.get("id").getAsInt();
                JsonObject r = new JsonObject();
                r.addProperty("retCode", 1);
                r.addProperty("materialId", id);
                r.addProperty("downloadCount", downloads.merge(id, 1, Integer::sum));
                json(ex, r);
                return;
            }
            case "/themeClient/themeRatingReport.htm": {
                JsonObject m = find(materials, p.get("materialId"));
                int rating = Integer.parseInt(p.get("rating"));
                if (m == null || !kindOf("theme", m)) break;
                if (rating < 1 || rating > 5) throw new IllegalArgumentException("rating " + rating);
                int id = m.get("id").getAsInt();
                int[] sum = ratings.computeIfAbsent(id, k -> new int[2]);
                JsonObject r = new JsonObject();
                synchronized (sum) {
                    sum[0]++;
                    sum[1] += rating;
                    r.addProperty("retCode", 1);
                    r.addProperty("materialId", id);
                    r.addProperty("ratingCount", sum[0]);
                    r.addProperty("averageRating", sum[1] / (double) sum[0]);
                }
                json(ex, r);
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes());
    }

    // ---- /ads/api?method=... (AppStartConfigLoader.fetchAppStartConfig, HttpRequestHelper.reportDevice)
    private static void ads(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject r = new JsonObject();
        if ("getAppStartCfg".equals(p.get("method"))) {
            JsonElement app = appStart.get(String.valueOf(p.get("packageName")));
            r.addProperty("ret", app == null ? 0 : 1);
            if (app != null) {
                for (Map.Entry<String, JsonElement> e : app.getAsJsonObject().entrySet()) r.add(e.getKey(), e.getValue());
                localize(r, p.get("lang"));
            }
        } else if ("reportDevice".equals(p.get("method"))) {
            String device = p.getOrDefault("uuId", p.get("osId"));
            if (device == null) throw new IllegalArgumentException("no uuId/osId");
            devices.add(device);
            r.addProperty("ret", 1);
            r.addProperty("deviceCount", devices.size());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        json(ex, r);
    }

    // ---- /shuffleClient/getShuffleInfo.htm (AdTrafficControl): each place's ad networks, in the order the app lists them
    private static void shuffle(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject r = shuffleSettings.deepCopy(), adIds = r.remove("ad_id").getAsJsonObject();
        String[][] places = {{"shareSuportedChannels", "sharechannellist"}, {"appFeaturedSuportAdChannels", "appFeaturedSuportAdChannelsList"},
                {"homeScreenSuportAdChannels", "homeScreenSuportAdChannelsList"}, {"exportingSuportAdChannels", "exportingSuportAdChannelsList"},
                {"coverSuportAdChannels", "coverSuportAdChannelsList"}};
        for (String[] place : places) {
            JsonArray list = new JsonArray();
            for (String name : p.getOrDefault(place[0], "").split(",")) {
                if (name.isEmpty()) continue;
                JsonObject item = new JsonObject();
                item.addProperty("name", name);
                item.addProperty("ad_id", adIds.has(name) ? adIds.get(name).getAsString() : "");
                list.add(item);
            }
            r.add(place[1], list);
        }
        json(ex, r);
    }

    /** The zip of materialId, if the material is of the asked kind (SiteFileFetch, MaterialDownloadTask). */
    private static void download(HttpExchange ex, Map<String, String> p, String kind) throws IOException {
        JsonObject m = find(materials, p.get("materialId"));
        sendFile(ex, m == null || !kindOf(kind, m) ? null : new File(dataDir, "zip/" + m.get("id").getAsInt() + ".zip"));
    }

    private static boolean kindOf(String kind, JsonObject m) {
        int type = m.get("material_type").getAsInt();
        switch (kind) {
            case "theme": return type == 5 || type == 6;
            case "music": return type == 7;
            case "sound": return type == 4;
            default: return true;
        }
    }

    /** Items (sorted by id) after id startId, at most PAGE; nextStartId is the last id given. Items are copied and localized. */
    private static JsonObject page(JsonArray items, Map<String, String> p) {
        int startId = Integer.parseInt(p.getOrDefault("startId", "0"));
        int next = startId;
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (id > startId && list.size() < PAGE) {
                list.add(e.deepCopy());
                next = id;
            }
        }
        localize(list, p.get("lang"));
        JsonObject r = new JsonObject();
        r.addProperty("retCode", 1);
        r.addProperty("nextStartId", next);
        r.add("list", list);
        return r;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Replaces each {lang: text} map by the text for lang (then its language part, then "en"). */
    private static void localize(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) localize(x, lang);
            return;
        }
        JsonObject o = e.getAsJsonObject();
        if (lang != null) lang = lang.replace('_', '-');
        String short_ = lang == null ? "en" : lang.split("-")[0];
        for (String k : new java.util.ArrayList<>(o.keySet())) {
            if (!o.get(k).isJsonObject()) continue;
            JsonObject t = o.getAsJsonObject(k);
            JsonElement v = lang != null && t.has(lang) ? t.get(lang) : t.has(short_) ? t.get(short_) : t.get("en");
            o.add(k, v);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (part == null || part.isBlank()) continue;
            if (part.trim().startsWith("{")) {
                putJson(p, part);
                continue;
            }
            for (String kv : part.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                if (eq < 0 && k.trim().startsWith("{")) putJson(p, k);
                else if (!k.isEmpty()) p.put(k, v);
                if (v.trim().startsWith("{")) putJson(p, v);
            }
        }
        return p;
    }

    private static void putJson(Map<String, String> p, String json) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    /** The file, whole or the asked Range (206), with Content-Length and the ContentLengths size header SiteFileFetch reads. */
    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        ex.getResponseHeaders().set("ContentLengths", String.valueOf(len));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && !range.startsWith("bytes=-")) {
            String[] r = range.substring(6).split("-", 2);
            from = Long.parseLong(r[0].trim());
            if (r.length > 1 && !r[1].isBlank()) to = Math.min(Long.parseLong(r[1].trim()), len - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        byte[] data = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(data);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(ex, code, type != null ? type : f.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", data);
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** This server's address as the client named it (Host header). */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host : getUrl();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }
}
