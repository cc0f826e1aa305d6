/*
 * Stand-in for the three servers the app talks to and this machine cannot reach, served together
 * on 127.0.0.1 (port 18080 by default):
 *   - the app's backend, base /live/ (Interface/Retrofit.java: upload, getLiveAll, getLiveInfo,
 *     getPersonLives, getTagLives, searchMsg, getHotSearch, appointOperate, appointNextOperate,
 *     suggest, report);
 *   - the online-config server, GET /api/getallconfig.ashx (utils/OnlineConfigAgent);
 *   - the push API of com.solnevik.push, /api/report, /api/gettags, /api/updatetags
 *     (push/sdk/DeviceReporter and TagApi).
 * Streamers, rooms, tags, hot searches and config values come from stubserver/data.json on the
 * class path. Every answer is computed from that data, the request and the state kept here
 * (devices, follows, bookings, push devices and their tags), so nothing is canned.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    /** What the backend keeps for one device: its push token, last upload, follows and bookings. */
    private static final class Device {
        String token;
        JSONObject upload;
        final Set<Integer> follows = new LinkedHashSet<>();   // po_id
        final Set<Integer> bookings = new LinkedHashSet<>();  // live_id
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;        // http://127.0.0.1:<port>, prefixed to the data's /img/ paths
    private final long startSec;      // room times in data.json are minutes relative to this
    private final JSONObject data;
    private final Map<Integer, JSONObject> streamers = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> rooms = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> tags = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> platforms = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();          // by device_id
    private final Map<String, JSONObject> pushDevices = new LinkedHashMap<>(); // by MID
    private final Map<String, List<String>> pushTags = new HashMap<>();   // by MID
    private final Map<String, List<JSONObject>> received = new HashMap<>(); // by path
    private final Map<String, byte[]> images = new HashMap<>();

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IOException("stubserver/data.json is not on the class path");
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        index(data.getJSONArray("streamers"), "po_id", streamers);
        index(data.getJSONArray("rooms"), "live_id", rooms);
        index(data.getJSONArray("tags"), "id", tags);
        index(data.getJSONArray("platforms"), "id", platforms);
        startSec = System.currentTimeMillis() / 1000;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static void index(JSONArray list, String key, Map<Integer, JSONObject> into) {
        for (int i = 0; i < list.size(); i++) into.put(list.getJSONObject(i).getIntValue(key), list.getJSONObject(i));
    }

    // ---------------------------------------------------------------- public surface

    /** Starts the server on 127.0.0.1:port (0 picks a free port, see port()). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The requests received on one path, oldest first: query and form parameters, plus the fields
     * of a JSON body (a body that is neither form nor JSON is kept under "body"). A name without a
     * leading slash is a backend endpoint: received("suggest") is received("/live/suggest").
     */
    public synchronized List<JSONObject> received(String endpoint) {
        String path = endpoint.startsWith("/") ? endpoint : "/live/" + endpoint;
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    /** Runs on 127.0.0.1:18080 (or the port given as the first argument) until killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server listening on " + s.base);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            JSONObject json = null;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parseForm(body));
            } else if (!body.isBlank()) {
                try {
                    json = JSON.parseObject(body);
                } catch (RuntimeException notJson) {
                    json = null;
                }
            }
            JSONObject record = new JSONObject(true);
            record.putAll(q);
            if (json != null) record.putAll(json);
            else if (!body.isBlank() && !type.startsWith("application/x-www-form-urlencoded")) record.put("body", body);
            JSONObject answer;
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(record);
                answer = route(path, q, json);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", bytes(result(404, false, "no such endpoint: " + path)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", bytes(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", bytes(result(500, false, String.valueOf(e))));
        }
    }

    private JSONObject route(String path, Map<String, String> q, JSONObject json) {
        switch (path) {
            case "/live/upload": return upload(q);
            case "/live/getLiveAll": return liveAll(q);
            case "/live/getLiveInfo": return liveInfo(q);
            case "/live/getPersonLives": return personLives(q);
            case "/live/getTagLives": return tagLives(q);
            case "/live/searchMsg": return search(q);
            case "/live/getHotSearch": return hotSearch();
            case "/live/appointOperate": return follow(q);
            case "/live/appointNextOperate": return book(q);
            case "/live/suggest": return suggest(q);
            case "/live/report": return result(200, true, "ok");   // stored by handle()
            case "/api/getallconfig.ashx": return config(q);
            case "/api/report": return pushReport(json);
            case "/api/gettags": return pushGetTags(q);
            case "/api/updatetags": return pushUpdateTags(json);
            default: return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(JSONObject o) {
        return JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Integer intParam(Map<String, String> q, String name) {
        try {
            return Integer.valueOf(q.get(name).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The backend's plain answer: status, msg and a boolean data (bean Result). */
    private static JSONObject result(int status, boolean ok, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        o.put("data", ok);
        return o;
    }

    /** An error answer without data, for the pages that parse a data object. */
    private static JSONObject notFound(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", 404);
        o.put("msg", msg);
        o.put("search_flag", false);
        return o;
    }

    private static JSONObject ok(Object dataValue, Boolean searchFlag) {
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("msg", "ok");
        if (searchFlag != null) o.put("search_flag", searchFlag);
        o.put("data", dataValue);
        return o;
    }

    // ---------------------------------------------------------------- data to beans

    private String url(String s) {
        return s != null && s.startsWith("/") ? base + s : s;
    }

    /**
     * The device a request speaks for. Most callers send the uuid as device_id; some send another
     * id there and the uuid or the push token as mongo_id, so those are matched against the
     * devices known before. An unknown device has no follows and no bookings; only a request that
     * changes something (keep) stores it.
     */
    private Device device(String id, String mongo, boolean keep) {
        String key = id == null ? "" : id;
        Device d = devices.get(key);
        if (d == null && mongo != null && !mongo.isEmpty()) {
            d = devices.get(mongo);
            for (Device x : devices.values()) if (d == null && mongo.equals(x.token)) d = x;
        }
        if (d == null) {
            d = new Device();
            if (keep) devices.put(key, d);
        }
        return d;
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long startOf(JSONObject room) {
        return startSec + room.getLongValue("start_min") * 60;
    }

    /** "end", "live" or "forecast", from the room's times and the clock. */
    private String state(JSONObject room) {
        long now = now();
        if (room.containsKey("end_min") && now >= startSec + room.getLongValue("end_min") * 60) return "end";
        return now >= startOf(room) ? "live" : "forecast";
    }

    private List<JSONObject> roomsIn(String state) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : rooms.values()) if (state.equals(state(r))) list.add(r);
        if (state.equals("forecast")) list.sort(Comparator.comparingLong(this::startOf));
        else if (state.equals("live")) list.sort(Comparator.comparingInt((JSONObject r) -> -r.getIntValue("viewers")));
        else list.sort(Comparator.comparingLong((JSONObject r) -> -r.getLongValue("end_min")));
        return list;
    }

    /** The streamer fields of a RoomInfo (po_*, platform, follow flag). */
    private JSONObject person(JSONObject po, Device d) {
        JSONObject pf = platforms.get(po.getIntValue("platform"));
        int poId = po.getIntValue("po_id");
        JSONObject o = new JSONObject(true);
        o.put("po_id", poId);
        o.put("po_name", po.getString("name"));
        o.put("po_img", url(po.getString("image")));
        o.put("po_tag", po.getString("tag"));
        o.put("platform_id", pf.getIntValue("id"));
        o.put("live_platform", pf.getString("name"));
        o.put("live_platform_img", url(pf.getString("img")));
        o.put("broadcast_flag", roomsIn("live").stream().anyMatch(r -> r.getIntValue("po_id") == poId));
        o.put("appoint_flag", d.follows.contains(poId) ? 1 : 0);
        return o;
    }

    /**
     * One room as the bean RoomInfo names it. live_flag: 1 ended, 2 forecast, 3 live (as
     * MainFragment.shouldJump reads it). live_date_forecast is set for forecasts only, which
     * SearchContentAdapter uses to tell them from live rooms. Times are seconds.
     */
    private JSONObject roomInfo(JSONObject room, Device d) {
        JSONObject po = streamers.get(room.getIntValue("po_id"));
        JSONObject pf = platforms.get(room.getIntValue("platform"));
        JSONObject tag = tags.get(room.getIntValue("tag_id"));
        String state = state(room);
        JSONObject o = person(po, d);
        o.put("live_id", room.getIntValue("live_id"));
        o.put("live_title", room.getString("title"));
        o.put("live_tag_id", tag.getIntValue("id"));
        o.put("live_tag", tag.getString("name"));
        o.put("live_platform_id", pf.getIntValue("id"));
        o.put("live_platform_name", pf.getString("name"));
        o.put("po_platform_name", pf.getString("name"));
        o.put("live_platform_url", url(pf.getString("img")));
        o.put("live_roomNumber", room.getString("room"));
        o.put("live_url", room.getString("url"));
        o.put("live_schema", room.getString("schema"));
        o.put("live_cover", url(room.getString("cover")));
        o.put("live_detail", room.getString("detail"));
        o.put("live_detail_img", url(room.getString("detail_img")));
        o.put("broadcast_flag", state.equals("live"));
        o.put("live_num", state.equals("live") ? room.getIntValue("viewers") : 0);
        o.put("live_flag", state.equals("end") ? 1 : state.equals("forecast") ? 2 : 3);
        o.put("live_date_start", state.equals("forecast") ? 0 : startOf(room));
        o.put("live_date_forecast", state.equals("forecast") ? startOf(room) : 0);
        o.put("live_date_end", state.equals("end") ? startSec + room.getLongValue("end_min") * 60 : 0);
        o.put("appointNext_flag", d.bookings.contains(room.getIntValue("live_id")) ? 1 : 0);
        return o;
    }

    private JSONArray roomInfos(List<JSONObject> list, Device d) {
        JSONArray a = new JSONArray();
        for (JSONObject r : list) a.add(roomInfo(r, d));
        return a;
    }

    // ---------------------------------------------------------------- backend (/live/)

    private JSONObject upload(Map<String, String> q) {
        String id = q.get("device_id");
        if (id == null || id.isEmpty()) return result(400, false, "device_id missing");
        Device d = device(id, null, true);
        d.token = q.get("mongo_id");
        d.upload = new JSONObject(new LinkedHashMap<>(q));
        return result(200, true, "ok");
    }

    /** LiveAllInfo: data {end, live, forecast}; forecasts by start time, with this device's flags. */
    private JSONObject liveAll(Map<String, String> q) {
        Device d = device(q.get("device_id"), null, false);
        JSONObject style = new JSONObject(true);
        style.put("end", roomInfos(roomsIn("end"), d));
        style.put("live", roomInfos(roomsIn("live"), d));
        style.put("forecast", roomInfos(roomsIn("forecast"), d));
        return ok(style, null);
    }

    /** MaiInfo: the room under "roomInfo". */
    private JSONObject liveInfo(Map<String, String> q) {
        JSONObject room = rooms.get(intParam(q, "live_id"));
        if (room == null) return notFound("no such live_id");
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("msg", "ok");
        o.put("roomInfo", roomInfo(room, device(q.get("device_id"), null, false)));
        return o;
    }

    /** AuthorInfo: person, the live room (if any), forecasts (if any); search_flag when either. */
    private JSONObject personLives(Map<String, String> q) {
        JSONObject po = streamers.get(intParam(q, "po_id"));
        if (po == null) return notFound("no such po_id");
        Device d = device(q.get("device_id"), null, false);
        int poId = po.getIntValue("po_id");
        JSONObject person = person(po, d);
        JSONObject data = new JSONObject(true);
        data.put("person", person);
        for (JSONObject r : roomsIn("live")) if (r.getIntValue("po_id") == poId && !data.containsKey("live")) data.put("live", roomInfo(r, d));
        List<JSONObject> forecast = new ArrayList<>();
        for (JSONObject r : roomsIn("forecast")) if (r.getIntValue("po_id") == poId) forecast.add(r);
        if (!forecast.isEmpty()) data.put("forecast", roomInfos(forecast, d));
        data.put("po_id", poId);
        data.put("po_name", person.get("po_name"));
        data.put("po_img", person.get("po_img"));
        data.put("po_platform_id", person.get("platform_id"));
        data.put("po_platform", person.get("live_platform"));
        data.put("po_platform_img", person.get("live_platform_img"));
        data.put("appoint_flag", person.get("appoint_flag"));
        data.put("po_tag", person.get("po_tag"));
        return ok(data, data.containsKey("live") || data.containsKey("forecast"));
    }

    /** SearchInfo for one tag: its live rooms, its forecasts and their streamers. */
    private JSONObject tagLives(Map<String, String> q) {
        Integer tagId = intParam(q, "tag_id");
        if (tagId == null || !tags.containsKey(tagId)) return notFound("no such tag_id");
        Device d = device(q.get("device_id"), null, false);
        List<JSONObject> live = new ArrayList<>(), forecast = new ArrayList<>();
        for (JSONObject r : roomsIn("live")) if (r.getIntValue("tag_id") == tagId) live.add(r);
        for (JSONObject r : roomsIn("forecast")) if (r.getIntValue("tag_id") == tagId) forecast.add(r);
        Set<Integer> poIds = new LinkedHashSet<>();
        for (JSONObject r : live) poIds.add(r.getIntValue("po_id"));
        for (JSONObject r : forecast) poIds.add(r.getIntValue("po_id"));
        JSONArray persons = new JSONArray();
        for (Integer id : poIds) persons.add(person(streamers.get(id), d));
        return ok(searchBean(persons, roomInfos(live, d), roomInfos(forecast, d)), !live.isEmpty() || !forecast.isEmpty());
    }

    private static JSONObject searchBean(JSONArray person, JSONArray live, JSONArray forecast) {
        JSONObject o = new JSONObject(true);
        if (person != null) o.put("person", person);
        o.put("live", live);
        o.put("forecast", forecast);
        return o;
    }

    /**
     * SearchInfo: streamers whose name matches, and live / forecast rooms whose title, tag or
     * streamer matches (person left out when no streamer matches). Nothing at all: search_flag
     * false with hot users and hot content instead.
     */
    private JSONObject search(Map<String, String> q) {
        Device d = device(q.get("device_id"), null, false);
        String word = q.getOrDefault("search_msg", "").trim().toLowerCase();
        JSONArray persons = new JSONArray();
        List<JSONObject> live = new ArrayList<>(), forecast = new ArrayList<>();
        if (!word.isEmpty()) {
            for (JSONObject po : streamers.values()) if (po.getString("name").toLowerCase().contains(word)) persons.add(person(po, d));
            for (JSONObject r : roomsIn("live")) if (matches(r, word)) live.add(r);
            for (JSONObject r : roomsIn("forecast")) if (matches(r, word)) forecast.add(r);
        }
        if (!persons.isEmpty() || !live.isEmpty() || !forecast.isEmpty()) {
            return ok(searchBean(persons.isEmpty() ? null : persons, roomInfos(live, d), roomInfos(forecast, d)), true);
        }
        // hot users: the streamers with the most viewers now; hot content: top live rooms and the next forecasts
        List<JSONObject> liveNow = roomsIn("live");
        List<JSONObject> hotUsers = new ArrayList<>(streamers.values());
        hotUsers.sort(Comparator.comparingInt((JSONObject po) -> -liveNow.stream()
                .filter(r -> r.getIntValue("po_id") == po.getIntValue("po_id"))
                .mapToInt(r -> r.getIntValue("viewers")).sum()));
        JSONArray hot = new JSONArray();
        for (JSONObject po : hotUsers.subList(0, Math.min(6, hotUsers.size()))) hot.add(person(po, d));
        List<JSONObject> soon = roomsIn("forecast");
        return ok(searchBean(hot, roomInfos(liveNow.subList(0, Math.min(4, liveNow.size())), d),
                roomInfos(soon.subList(0, Math.min(4, soon.size())), d)), false);
    }

    private boolean matches(JSONObject room, String word) {
        return room.getString("title").toLowerCase().contains(word)
                || tags.get(room.getIntValue("tag_id")).getString("name").toLowerCase().contains(word)
                || streamers.get(room.getIntValue("po_id")).getString("name").toLowerCase().contains(word);
    }

    /** SearchHotInfo. */
    private JSONObject hotSearch() {
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("msg", "ok");
        o.put("hot_search", data.getJSONArray("hot_search"));
        return o;
    }

    /** Follow (operate_flag=true), unfollow (false) or toggle (absent) a streamer for this device. */
    private JSONObject follow(Map<String, String> q) {
        Integer poId = intParam(q, "po_id");
        if (poId == null || !streamers.containsKey(poId)) return result(404, false, "no such po_id");
        Device d = device(q.get("device_id"), q.get("mongo_id"), true);
        boolean on = q.containsKey("operate_flag") ? Boolean.parseBoolean(q.get("operate_flag")) : !d.follows.contains(poId);
        if (on) d.follows.add(poId); else d.follows.remove(poId);
        return result(200, true, on ? "followed" : "unfollowed");
    }

    /** Book (operate_flag=true), cancel (false) or toggle (absent) a reminder for one room. */
    private JSONObject book(Map<String, String> q) {
        Integer liveId = intParam(q, "live_id");
        if (liveId == null || !rooms.containsKey(liveId)) return result(404, false, "no such live_id");
        Device d = device(q.get("device_id"), q.get("mongo_id"), true);
        boolean on = q.containsKey("operate_flag") ? Boolean.parseBoolean(q.get("operate_flag")) : !d.bookings.contains(liveId);
        if (on) d.bookings.add(liveId); else d.bookings.remove(liveId);
        return result(200, true, on ? "booked" : "cancelled");
    }

    /** Feedback; the request itself is kept by handle(). An empty text is refused. */
    private JSONObject suggest(Map<String, String> q) {
        String text = q.get("suggest_view");
        if (text == null || text.isBlank()) return result(400, false, "suggest_view is empty");
        return result(200, true, "ok");
    }

    // ---------------------------------------------------------------- config (/api/getallconfig.ashx)

    /** status 1, r = current version, msg = the values (Base64) whose version is above lastupdate. */
    private JSONObject config(Map<String, String> q) {
        long last;
        try {
            last = Long.parseLong(q.getOrDefault("lastupdate", "").trim());
        } catch (NumberFormatException e) {
            last = 0;   // empty after an app version change: everything
        }
        JSONObject cfg = data.getJSONObject("config");
        long version = 0;
        JSONObject msg = new JSONObject(true);
        for (String key : cfg.keySet()) {
            JSONObject v = cfg.getJSONObject(key);
            version = Math.max(version, v.getLongValue("version"));
            if (v.getLongValue("version") > last) {
                msg.put(key, Base64.getEncoder().encodeToString(v.getString("value").getBytes(StandardCharsets.UTF_8)));
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        o.put("r", version);
        o.put("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- push API (/api/)

    /**
     * Stores the device info and answers its MID: the MID the device sends back as "id" when known,
     * else one derived from the package and the did (or idfa / imei), else a new number.
     */
    private JSONObject pushReport(JSONObject body) {
        if (body == null) return push(400, "body is not JSON");
        String mid = body.getString("id");
        if (mid == null || !pushDevices.containsKey(mid)) {
            String who = firstOf(body, "did", "idfa", "imei");
            mid = who == null ? "M" + (100001 + pushDevices.size()) : "M" + sha1(body.getString("bd") + "|" + who).substring(0, 15);
        }
        pushDevices.put(mid, body);
        pushTags.putIfAbsent(mid, new ArrayList<>());
        JSONObject o = push(200, "ok");
        o.put("MID", mid);
        return o;
    }

    private JSONObject pushGetTags(Map<String, String> q) {
        String mid = q.get("mid");
        if (mid == null || !pushDevices.containsKey(mid)) return push(404, "unknown mid");
        JSONObject o = push(200, "ok");
        o.put("Tags", new JSONArray(new ArrayList<>(pushTags.get(mid))));
        return o;
    }

    /** Replaces the device's tags with the "tags" array of the body. */
    private JSONObject pushUpdateTags(JSONObject body) {
        if (body == null) return push(400, "body is not JSON");
        String mid = body.getString("mid");
        if (mid == null || !pushDevices.containsKey(mid)) return push(404, "unknown mid");
        JSONArray in = body.getJSONArray("tags");
        List<String> list = new ArrayList<>();
        if (in != null) for (int i = 0; i < in.size(); i++) if (!list.contains(in.getString(i))) list.add(in.getString(i));
        pushTags.put(mid, list);
        JSONObject o = push(200, "ok");
        o.put("Tags", new JSONArray(new ArrayList<>(list)));
        return o;
    }

    private static JSONObject push(int status, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("Status", status);
        o.put("Msg", msg);
        return o;
    }

    private static String firstOf(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.getString(k);
            if (v != null && !v.isEmpty()) return k + ":" + v;
        }
        return null;
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- images (/img/)

    /** A plain PNG in a colour taken from the path: covers and detail pictures 16:9, others square. */
    private synchronized byte[] image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean wide = name.startsWith("cover") || name.startsWith("detail");
            BufferedImage img = new BufferedImage(wide ? 320 : 96, wide ? 180 : 96, BufferedImage.TYPE_INT_RGB);
            int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(path, png = out.toByteArray());
        }
        return png;
    }
}
