/*
 * Stand-in for the app's outside servers, on 127.0.0.1 only, serving a data folder (see stubs/README.md):
 * the API server (/api/...), map files and images (/files/<site>/<name>), a site's location server (/locate),
 * an MSE SOAP location engine (/mse/aaa/, /mse/location/) and an organization's sign-in, profile, inbox and
 * session URLs (/org/<orgId>/...). "{base}" in the data becomes http://127.0.0.1:<port> when served.
 * A plain socket server rather than com.sun.net.httpserver: that one rewrites header names ("App-Id" goes out
 * as "App-id"), and the app looks its App-* headers up by exact name.
 */
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StubServer {

    private final File dir;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, JSONObject> devices = Collections.synchronizedMap(new HashMap<>()); // device_id -> last registration
    private final Map<String, String[]> tokens = Collections.synchronizedMap(new HashMap<>()); // token -> {org, user}

    private StubServer(File dataDir, int port) throws IOException {
        dir = dataDir;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static StubServer start(File dataDir, int port) throws IOException {
        StubServer s = new StubServer(dataDir, port);
        Thread t = new Thread(s::acceptLoop, "StubServer");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() {
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/api serving " + args[0]);
        Thread.sleep(Long.MAX_VALUE);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                try {
                    pool.execute(() -> serve(c));
                } catch (java.util.concurrent.RejectedExecutionException stopped) {
                    c.close(); // accepted as stop() ran: refuse it rather than leave the client waiting
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection: request line, headers, Content-Length body; the answer closes it. */
    private void serve(Socket c) {
        try (Socket sock = c) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.US), h.substring(i + 1).trim());
            }
            // Only a Content-Length body is read, so a chunked request body, which an HTTP/1.1
            // server must accept, arrives here empty. A Content-Length that is not a number
            // throws, and the socket then closes with no answer at all.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0; n < body.length; ) {
                int r = in.read(body, n, body.length - n);
                if (r < 0) break;
                n += r;
            }
            URI uri = URI.create(line[1]);
            Map<String, String> q = params(uri.getRawQuery());
            q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            Reply r;
            try {
                r = handle(uri.getPath(), q, headers, new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                r = json(500, new JSONObject().put("error", String.valueOf(e)));
            }
            OutputStream out = sock.getOutputStream();
            // Every status below 400 gets the reason phrase OK and every other status gets Error.
            // A standard server sends the phrase that belongs to each code, such as Not Found for
            // 404.
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.status).append(r.status < 400 ? " OK" : " Error").append("\r\n");
            r.headers.put("Content-Type", r.type);
            r.headers.put("Content-Length", String.valueOf(r.body.length));
            // Each connection carries exactly one request and is closed after the answer. HTTP/1.1
            // connections normally stay open for further requests, so a client here must reconnect
            // for every request.
            r.headers.put("Connection", "close");
            for (Map.Entry<String, String> e : r.headers.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(line[0])) out.write(r.body);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) if (b != '\r') sb.append((char) b);
        return sb.toString();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.startsWith("<")) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static final class Reply {
        int status; String type; byte[] body; Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply handle(String path, Map<String, String> q, Map<String, String> headers, String body) throws Exception {
        if (path.startsWith("/api/")) return api(path.substring(5), q);
        String[] p = path.substring(1).split("/");
        if (p[0].equals("files") && p.length == 3) return file(p[1], p[2].replaceAll("=s\\d+$", ""));
        if (p[0].equals("locate")) return locate(q);
        if (p[0].equals("mse") && p.length == 2) return mse(p[1], body);
        if (p[0].equals("org") && p.length == 3) return org(p[1], p[2], q, headers.get("authorization"));
        return json(404, new JSONObject().put("error", "not found: " + path));
    }

    // ---- data folder ----

    private String base() { return "http://127.0.0.1:" + port(); }

    private String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base());
    }

    private JSONObject server() throws Exception { return new JSONObject(text(new File(dir, "server.json"))); }

    private File siteDir(String id) { return new File(new File(dir, "sites"), id == null ? "" : id); }

    private List<JSONObject> sites() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        File[] dirs = new File(dir, "sites").listFiles();
        Arrays.sort(dirs);
        for (File d : dirs) if (new File(d, "site.json").exists()) list.add(new JSONObject(text(new File(d, "site.json"))));
        return list;
    }

    /** The site by id, else by domain; null when neither matches. */
    private JSONObject site(String id, String domain) throws Exception {
        for (JSONObject s : sites()) if (s.getString("id").equals(id)) return s;
        for (JSONObject s : sites()) if (s.optString("domain").equals(domain)) return s;
        return null;
    }

    /** A site's content: the zip form's appdata.json, else the JSON form's app.json. */
    private JSONObject content(String siteId) throws Exception {
        File zipped = new File(siteDir(siteId), "app/appdata.json");
        return new JSONObject(text(zipped.exists() ? zipped : new File(siteDir(siteId), "app.json")));
    }

    private static JSONObject byId(JSONArray a, String key, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optString(key).equals(value)) return a.optJSONObject(i);
        return null;
    }

    // ---- the API ----

    private Reply api(String path, Map<String, String> q) throws Exception {
        String id = q.get("id");
        if (path.equals("app")) return app(q);
        if (path.equals("apps") || path.equals("apps/")) return json(200, new JSONObject().put("apps", new JSONArray(sites())));
        if (path.equals("apps/search")) return searchApps(q);
        if (path.equals("devices/whitelist_ip")) {
            JSONObject w = server().getJSONObject("whitelist");
            String code = q.getOrDefault("code", "").trim().toUpperCase(Locale.US);
            boolean known = w.getJSONObject("codes").has(code);
            return json(known ? 200 : 403, new JSONObject().put("message", known ? w.getJSONObject("codes").getString(code) : w.getString("unknown")));
        }
        if (path.equals("devices/simulated_location")) {
            JSONObject s = server().getJSONObject("simulated_location").optJSONObject(String.valueOf(id));
            if (s == null) return json(404, new JSONObject().put("error", "no simulated location for " + id));
            JSONArray pts = s.getJSONArray("points");
            JSONArray pt = pts.getJSONArray((int) (System.currentTimeMillis() / 1000 / s.optInt("period_seconds", 5) % pts.length()));
            return json(200, new JSONObject().put("map_id", s.getString("map_id")).put("x", pt.getDouble(0)).put("y", pt.getDouble(1)));
        }
        if (path.equals("generate_204")) return new Reply(204, "text/plain", new byte[0]); // the app's connectivity probe
        if (path.equals("devices/register")) {
            if (q.getOrDefault("device_id", "").length() == 0) return json(400, new JSONObject().put("error", "device_id missing"));
            devices.put(q.get("device_id"), new JSONObject(q));
            return json(200, new JSONObject().put("registered", true).put("device_id", q.get("device_id")).put("devices", devices.size()));
        }
        if (site(id, null) == null) return json(404, new JSONObject().put("error", "unknown site " + id));
        JSONObject c = content(id);
        if (path.startsWith("pages/")) {
            JSONObject page = byId(c.optJSONArray("pages"), "id", path.substring(6));
            return page == null ? json(404, new JSONObject().put("error", "no page " + path)) : json(200, page);
        }
        if (path.equals("maps")) {
            JSONObject group = byId(c.optJSONArray("map_groups"), "id", q.get("group_id"));
            if (group == null) return json(404, new JSONObject().put("error", "no map group " + q.get("group_id")));
            JSONArray maps = new JSONArray();
            for (int i = 0; i < c.getJSONArray("maps").length(); i++)
                if (c.getJSONArray("maps").getJSONObject(i).optString("group_id").equals(group.getString("id"))) maps.put(c.getJSONArray("maps").get(i));
            return json(200, new JSONObject(group.toString()).put("maps", maps));
        }
        if (path.equals("placemarks")) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < c.getJSONArray("placemarks").length(); i++) {
                JSONObject p = c.getJSONArray("placemarks").getJSONObject(i);
                if (p.optString("map_id").equals(q.getOrDefault("map_id", p.optString("map_id"))) && p.optString("type").equals(q.getOrDefault("type", p.optString("type"))))
                    out.put(p);
            }
            return json(200, out);
        }
        if (path.equals("search")) return search(c, q);
        if (path.equals("list")) {
            JSONObject card = c.has("lists") ? c.getJSONObject("lists").optJSONObject(String.valueOf(q.get("page_id"))) : null;
            return card == null ? json(404, new JSONObject().put("error", "no list " + q.get("page_id"))) : json(200, card);
        }
        if (path.equals("route")) return route(c, q);
        return json(404, new JSONObject().put("error", "unknown request " + path));
    }

    /** JSON form (app.json) or zip form (folder app/), with App-Id, App-Name-Encoded, App-Domain; App-Hash on zips. */
    private Reply app(Map<String, String> q) throws Exception {
        JSONObject site = site(q.get("id"), q.get("domain"));
        if (site == null) return json(404, new JSONObject().put("error", "unknown site " + q.get("id")));
        File d = siteDir(site.getString("id"));
        Reply r;
        if (new File(d, "app").isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                File[] files = new File(d, "app").listFiles();
                Arrays.sort(files);
                for (File f : files) {
                    byte[] b = text(f).getBytes(StandardCharsets.UTF_8);
                    sha.update(b);
                    ZipEntry e = new ZipEntry(f.getName());
                    e.setTime(0);
                    zip.putNextEntry(e);
                    zip.write(b);
                }
            }
            StringBuilder hash = new StringBuilder();
            for (byte b : sha.digest()) hash.append(String.format("%02x", b));
            boolean current = hash.toString().equals(q.get("my_hash"));
            r = new Reply(200, "application/zip", current ? new byte[0] : bytes.toByteArray());
            r.headers.put("App-Hash", hash.toString());
        } else {
            r = json(200, new JSONObject(text(new File(d, "app.json"))));
        }
        r.headers.put("App-Id", site.getString("id"));
        r.headers.put("App-Name-Encoded", Base64.getEncoder().encodeToString(site.optString("name").getBytes(StandardCharsets.UTF_8)));
        r.headers.put("App-Domain", site.optString("domain"));
        return r;
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
    }

    /** Sites nearest first from lll, only those inside lll +- lspn/2 when lspn is given, only those matching q when given. */
    private Reply searchApps(Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String text = q.getOrDefault("q", "").toLowerCase(Locale.US);
        for (JSONObject s : sites()) {
            if (text.length() > 0 && !(s.optString("name") + " " + s.optString("address") + " " + s.optString("domain")).toLowerCase(Locale.US).contains(text)) continue;
            if (q.containsKey("lll") && s.optString("location").length() > 0) {
                double[] at = latLng(q.get("lll")), loc = latLng(s.getString("location"));
                if (q.containsKey("lspn")) {
                    double[] span = latLng(q.get("lspn"));
                    if (Math.abs(loc[0] - at[0]) > span[0] / 2 || Math.abs(loc[1] - at[1]) > span[1] / 2) continue;
                }
                double dLat = Math.toRadians(loc[0] - at[0]), dLng = Math.toRadians(loc[1] - at[1]);
                double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(loc[0])) * Math.pow(Math.sin(dLng / 2), 2);
                s.put("distance", 2 * 6371000 * Math.asin(Math.sqrt(h)));
            }
            out.add(s);
        }
        out.sort(Comparator.comparingDouble(s -> s.optDouble("distance", Double.MAX_VALUE)));
        return json(200, new JSONObject().put("apps", new JSONArray(out)));
    }

    /** Placemarks (and, unless kind=placemark, pages) whose name, type or description holds q, names starting with q first. */
    private Reply search(JSONObject c, Map<String, String> q) throws Exception {
        String text = q.getOrDefault("q", "").toLowerCase(Locale.US);
        List<JSONObject> hits = new ArrayList<>();
        for (String kind : new String[] { "placemark", "page" }) {
            JSONArray a = c.optJSONArray(kind + "s");
            if (a == null || kind.equals("page") && "placemark".equals(q.get("kind"))) continue;
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                String name = o.optString(kind.equals("page") ? "title" : "name");
                if (!(name + " " + o.optString("type") + " " + o.optString("description")).toLowerCase(Locale.US).contains(text)) continue;
                hits.add(new JSONObject().put("kind", kind).put("type", o.optString("type")).put("label", name).put("id", o.getString("id"))
                        .put("map_id", o.optString("map_id")).put("is_facility", false)
                        .put("score", name.toLowerCase(Locale.US).startsWith(text) ? 2 : 1));
            }
        }
        hits.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "30"));
        return json(200, new JSONObject().put("results", new JSONArray(hits.subList(0, Math.min(limit, hits.size())))));
    }

    /**
     * Shortest path (seconds: metres (map units / pixels_per_meter) / 1.3 per second, portals fixed + per-floor seconds) from from_id's or
     * from_map/from_point's nearest node to the nearest of the targets (to=a,b or nearest_type=t).
     */
    private Reply route(JSONObject c, Map<String, String> q) throws Exception {
        boolean accessibleOnly = "1".equals(q.get("accessible_only")) || "true".equals(q.get("accessible_only"));
        JSONArray pms = c.getJSONArray("placemarks");
        // graph: node key "map/id" -> {map, x, y, link, level, levelName}
        Map<String, JSONObject> nodes = new LinkedHashMap<>();
        Map<String, Map<String, Double>> adj = new HashMap<>();
        JSONArray rd = c.getJSONArray("routing_data");
        for (int i = 0; i < rd.length(); i++) {
            JSONObject m = rd.getJSONObject(i);
            for (int j = 0; j < m.getJSONArray("nodes").length(); j++) {
                JSONObject n = m.getJSONArray("nodes").getJSONObject(j);
                nodes.put(m.getString("map_id") + "/" + n.getString("id"), new JSONObject(n.toString()).put("map_id", m.getString("map_id"))
                        .put("level", m.optInt("level")).put("level_name", m.optString("level_name")));
            }
            for (int j = 0; j < m.getJSONArray("edges").length(); j++) {
                JSONArray e = m.getJSONArray("edges").getJSONArray(j);
                String a = m.getString("map_id") + "/" + e.getString(0), b = m.getString("map_id") + "/" + e.getString(1);
                JSONObject map = byId(c.getJSONArray("maps"), "id", m.getString("map_id"));
                double d = Math.hypot(nodes.get(a).getDouble("x") - nodes.get(b).getDouble("x"), nodes.get(a).getDouble("y") - nodes.get(b).getDouble("y"))
                        / (map != null && map.optDouble("pixels_per_meter", 1) > 0 ? map.optDouble("pixels_per_meter", 1) : 1) / 1.3;
                adj.computeIfAbsent(a, k -> new HashMap<>()).put(b, d);
                adj.computeIfAbsent(b, k -> new HashMap<>()).put(a, d);
            }
        }
        for (String a : nodes.keySet()) for (String b : nodes.keySet()) {
            JSONObject na = nodes.get(a), nb = nodes.get(b);
            JSONObject link = byId(c.optJSONArray("portals"), "id", na.optString("link_id", null));
            if (link == null || a.equals(b) || !na.optString("link_id").equals(nb.optString("link_id")) || accessibleOnly && !link.optBoolean("accessible")) continue;
            adj.computeIfAbsent(a, k -> new HashMap<>()).put(b, link.optDouble("fixed_seconds") + link.optDouble("per_floor_seconds") * Math.abs(na.getInt("level") - nb.getInt("level")));
        }
        JSONObject from = q.containsKey("from_id") ? byId(pms, "id", q.get("from_id")) : null;
        String start = from != null ? nearest(nodes, from.getString("map_id"), from.getDouble("x"), from.getDouble("y"))
                : q.containsKey("from_point") ? nearest(nodes, q.get("from_map"), latLng(q.get("from_point"))[0], latLng(q.get("from_point"))[1]) : null;
        Map<String, JSONObject> targets = new HashMap<>();
        for (int i = 0; i < pms.length(); i++) {
            JSONObject p = pms.getJSONObject(i);
            boolean wanted = q.containsKey("to") ? Arrays.asList(q.get("to").split(",")).contains(p.getString("id")) : p.optString("type").equals(q.get("nearest_type"));
            String n = wanted ? nearest(nodes, p.optString("map_id"), p.optDouble("x"), p.optDouble("y")) : null;
            if (n != null) targets.putIfAbsent(n, p);
        }
        if (start == null || targets.isEmpty()) return json(404, new JSONObject().put("error", "no start or destination"));
        // Dijkstra until the first target is settled
        Map<String, Double> dist = new HashMap<>(Map.of(start, 0.0));
        Map<String, String> prev = new HashMap<>();
        Set<String> done = new HashSet<>();
        String end = null;
        while (end == null) {
            String u = null;
            for (Map.Entry<String, Double> e : dist.entrySet()) if (!done.contains(e.getKey()) && (u == null || e.getValue() < dist.get(u))) u = e.getKey();
            if (u == null) return json(404, new JSONObject().put("error", "no route"));
            done.add(u);
            if (targets.containsKey(u)) end = u;
            for (Map.Entry<String, Double> e : adj.getOrDefault(u, Map.of()).entrySet())
                if (dist.get(u) + e.getValue() < dist.getOrDefault(e.getKey(), Double.MAX_VALUE)) { dist.put(e.getKey(), dist.get(u) + e.getValue()); prev.put(e.getKey(), u); }
        }
        LinkedList<String> path = new LinkedList<>();
        for (String n = end; n != null; n = prev.get(n)) path.addFirst(n);
        JSONObject dest = targets.get(end);
        JSONArray outNodes = new JSONArray(), steps = new JSONArray(), maps = new JSONArray();
        int runStart = 0;
        for (int i = 0; i < path.size(); i++) {
            JSONObject n = nodes.get(path.get(i)), next = i + 1 < path.size() ? nodes.get(path.get(i + 1)) : null;
            boolean leaves = next != null && !next.getString("map_id").equals(n.getString("map_id"));
            outNodes.put(new JSONObject().put("x", n.getDouble("x")).put("y", n.getDouble("y")).put("map_id", n.getString("map_id"))
                    .put("link_id", n.optString("link_id")).put("level_name", n.getString("level_name")).put("instruction", n.optString("instruction")));
            if (next == null || leaves) {
                String text = "Walk to " + dest.optString("name");
                if (leaves) { // the portal's exit text, as the app fills it in for on-device routes
                    JSONObject link = byId(c.optJSONArray("portals"), "id", n.optString("link_id")), toMap = byId(c.getJSONArray("maps"), "id", next.getString("map_id"));
                    text = (n.optString("instruction").length() > 0 ? n.optString("instruction") : link.optString("exit_text")).replace("{type}", link.optString("name"))
                            .replace("{direction}", n.getInt("level") < next.getInt("level") ? "up" : n.getInt("level") > next.getInt("level") ? "down" : "")
                            .replace("{map}", toMap.optString("name")).replace("{level}", next.getString("level_name"));
                }
                steps.put(new JSONObject().put("start_index", runStart).put("length", i - runStart + 1).put("text", text));
                maps.put(byId(c.getJSONArray("maps"), "id", n.getString("map_id")));
                runStart = i + 1;
            }
        }
        return json(200, new JSONObject().put("destination", dest).put("steps", steps).put("maps", maps).put("nodes", outNodes)
                .put("seconds", Math.round(dist.get(end))));
    }

    private static String nearest(Map<String, JSONObject> nodes, String mapId, double x, double y) throws JSONException {
        String best = null;
        double bestD = Double.MAX_VALUE;
        for (Map.Entry<String, JSONObject> e : nodes.entrySet()) {
            double d = Math.hypot(e.getValue().getDouble("x") - x, e.getValue().getDouble("y") - y);
            if (e.getValue().getString("map_id").equals(mapId) && d < bestD) { best = e.getKey(); bestD = d; }
        }
        return best;
    }

    // ---- files, location server, MSE, organization ----

    private Reply file(String site, String name) throws Exception {
        File f = new File(siteDir(site), "files/" + name);
        if (name.startsWith(".") || !f.isFile()) return json(404, new JSONObject().put("error", "no file " + name));
        String type = name.endsWith(".svg") ? "image/svg+xml" : name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return new Reply(200, type, type.startsWith("image/p") ? Files.readAllBytes(f.toPath()) : text(f).getBytes(StandardCharsets.UTF_8));
    }

    /** {map_id, x, y, acc} for the device's mac, when that map belongs to the site asked for (app_id). */
    private Reply locate(Map<String, String> q) throws Exception {
        JSONObject fix = server().getJSONObject("location_server").optJSONObject(String.valueOf(q.get("mac")).toLowerCase(Locale.US));
        if (fix == null || site(q.get("app_id"), null) == null || byId(content(q.get("app_id")).getJSONArray("maps"), "id", fix.getString("map_id")) == null)
            return json(404, new JSONObject().put("error", "device not located"));
        return json(200, fix);
    }

    private Reply mse(String action, String soap) throws Exception {
        JSONObject mse = server().getJSONObject("mse");
        String env = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>%s</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        if (action.equals("aaa")) {
            String user = attr(soap, "userName"), pass = attr(soap, "password");
            if (!mse.getJSONObject("users").optString(user, "\0").equals(pass)) return new Reply(401, "text/xml", String.format(env, "<Fault>bad login</Fault>").getBytes(StandardCharsets.UTF_8));
            String session = session(user, pass);
            String xml = String.format(env, "<Session><AesBusinessSession id=\"" + session + "\"/></Session>").replace("SOAP-ENV", "soap");
            return new Reply(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject st = mse.getJSONObject("stations").optJSONObject(String.valueOf(attr(soap, "macAddress")).toLowerCase(Locale.US));
        boolean signedIn = false;
        for (Iterator<String> it = mse.getJSONObject("users").keys(); it.hasNext(); ) {
            String user = it.next();
            signedIn |= session(user, mse.getJSONObject("users").getString(user)).equals(attr(soap, "id"));
        }
        if (!signedIn) return new Reply(401, "text/xml", String.format(env, "<Fault>not signed in</Fault>").getBytes(StandardCharsets.UTF_8));
        if (st == null) return new Reply(200, "text/xml", String.format(env, "<Response/>").getBytes(StandardCharsets.UTF_8));
        String loc = String.format(Locale.US, "<Response><AesMobileStationLocation x=\"%s\" y=\"%s\" simpleHierarchy=\"%s\" confidenceFactor=\"%s\"/></Response>",
                st.get("x"), st.get("y"), st.getString("simple_hierarchy"), st.get("confidence"));
        return new Reply(200, "text/xml", String.format(env, loc).getBytes(StandardCharsets.UTF_8));
    }

    private static String session(String user, String pass) {
        return "s" + Integer.toHexString((user + ":" + pass).hashCode());
    }

    /** The attribute of the first element that has it, read as XML as the engine reads it (malformed XML fails). */
    private static String attr(String xml, String name) throws Exception {
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (((Element) all.item(i)).hasAttribute(name)) return ((Element) all.item(i)).getAttribute(name);
        return null;
    }

    /** token (password / refresh_token grants; token= alone revokes), logout, profile, inbox_count, inbox. */
    private Reply org(String orgId, String action, Map<String, String> q, String auth) throws Exception {
        JSONObject org = server().getJSONObject("organizations").optJSONObject(orgId);
        if (org == null) return json(404, new JSONObject().put("error", "unknown organization"));
        JSONArray users = org.getJSONArray("users");
        if (action.equals("token") && q.get("grant_type") == null || action.equals("logout")) {
            tokens.remove(q.get("token"));
            return json(200, new JSONObject().put("revoked", true));
        }
        if (action.equals("token")) {
            JSONObject user = null;
            if (q.get("grant_type").equals("password")) {
                user = byId(users, "username", q.get("username"));
                if (user != null && !user.getString("password").equals(q.get("password"))) user = null;
            } else if (q.get("grant_type").equals("refresh_token")) {
                String[] who = tokens.remove("r" + q.get("refresh_token"));
                user = who != null && who[0].equals(orgId) ? byId(users, "username", who[1]) : null;
            }
            if (user == null) return json(400, new JSONObject().put("error", "invalid_grant").put("error_description", "Wrong user name or password."));
            String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
            tokens.put(access, new String[] { orgId, user.getString("username") });
            tokens.put("r" + refresh, new String[] { orgId, user.getString("username") });
            // expires_in promises 3600 seconds, but this stub never checks time. An access token
            // stays valid until it is revoked or the server stops, unlike a server that honours
            // the expiry it announces.
            return json(200, new JSONObject().put("access_token", access).put("token_type", "bearer").put("refresh_token", refresh).put("expires_in", 3600));
        }
        String[] who = auth == null ? null : tokens.get(auth.replaceFirst("(?i)^bearer ", ""));
        JSONObject user = who != null && who[0].equals(orgId) ? byId(users, "username", who[1]) : null;
        if (user == null) return json(401, new JSONObject().put("error", "invalid_token").put("error_description", "Please sign in again."));
        if (action.equals("profile"))
            return json(200, new JSONObject().put("name", user.optString("name")).put("info", user.optString("info")).put("badge", user.optString("badge")).put("links", user.optJSONArray("links")));
        if (action.equals("inbox_count")) return json(200, new JSONObject().put("inbox_count", String.valueOf(user.getJSONArray("inbox").length())));
        if (action.equals("inbox")) {
            StringBuilder html = new StringBuilder("<html><body><h1>Inbox</h1><ul>");
            for (int i = 0; i < user.getJSONArray("inbox").length(); i++) html.append("<li>").append(user.getJSONArray("inbox").getString(i)).append("</li>");
            return new Reply(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return json(404, new JSONObject().put("error", "unknown action " + action));
    }
}
