/*
 * Stand-in for the app's API server (the host in Connection.SERVER_PROD), which can't be reached
 * here. It serves the endpoints the app sends, under /api/ over plain HTTP on 127.0.0.1: cities,
 * categories, events_search_paging, event/<seo>, increment_pop, sign_up, login_with_email,
 * user_is_registered, update_user_profile, recovery_password and reg_user_device. It computes each
 * answer from its data files and the request. Point the app at it with the system property
 * event.api set to getApiSetting(), e.g. "127.0.0.1:8089/api/".
 *
 * Data files, read from the class path root: cities.json, events.json, users.json, each an object
 * whose "comment" says what it is and whose one list holds the data. An event in events.json has
 * the fields the app reads, except that its date is "day", a day offset from today (the JVM's
 * local date, as the app's filters use), and "time", the local Italian time "HH:mm" between 09:00
 * and 23:59 (so the UTC hour is never 0, which the app's "kk" patterns refuse). At load each event
 * gets its id (its position), startDate "yyyy-MM-dd", startTime "HH:mm",
 * startUTC "yyyy-MM-dd'T'HH:mm:ss'Z'" and url "https://e.example/e/<city>/<name>" (the app drops
 * the first 20 characters of url). Users live in memory while the server runs, seeded from
 * users.json.
 *
 * Start it by hand with main (port as the argument, 8089 by default), the data directory on the
 * class path.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ApiServer {

    /**
     * Events per page of events_search_paging; pages are numbered from 1, as the app sends them.
     */
    public static final int PAGE_SIZE = 10;
    private static final ZoneId ZONE = ZoneId.of("Europe/Rome");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d/M/yyyy");

    private final HttpServer server;
    private final JSONArray cities;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, Integer> popularity = new HashMap<>();
    private final Set<String> devices = new TreeSet<>();

    private ApiServer(int port) throws IOException, JSONException {
        cities = read("/cities.json").getJSONArray("cities");
        JSONArray data = read("/events.json").getJSONArray("events");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < data.length(); i++) {
            JSONObject e = data.getJSONObject(i);
            LocalDate day = today.plusDays(e.getInt("day"));
            LocalTime time = LocalTime.parse(e.getString("time"));
            e.remove("day");
            e.remove("time");
            e.put("id", "" + (i + 1));
            e.put("startDate", day.toString());
            e.put("startTime", time.toString());
            e.put("startUTC", UTC.format(day.atTime(time).atZone(ZONE)));
            e.put("url", "https://e.example/e/" + e.getString("city").toLowerCase() + "/" + e.getString("name"));
            events.add(e);
        }
        Collections.sort(events, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = a.optString("startUTC").compareTo(b.optString("startUTC"));
                return c != 0 ? c : a.optString("name").compareTo(b.optString("name"));
            }
        });
        JSONArray seed = read("/users.json").getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            users.add(seed.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts the server on port (0 for any free port).
     */
    public static ApiServer start(int port) throws IOException {
        try {
            return new ApiServer(port);
        } catch (JSONException e) {
            throw new IOException("bad data file", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the system property event.api.
     */
    public String getApiSetting() {
        return "127.0.0.1:" + getPort() + "/api/";
    }

    /**
     * How many times increment_pop was called for this seo.
     */
    public synchronized int getPopularity(String seo) {
        Integer count = popularity.get(seo);
        return count == null ? 0 : count;
    }

    /**
     * Whether reg_user_device got this id.
     */
    public synchronized boolean hasDevice(String token) {
        return devices.contains(token);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("event.api=" + api.getApiSetting());
    }

    private static JSONObject read(String name) throws IOException, JSONException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException("missing data file " + name);
        try {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/api/".length());
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject post = sent.trim().isEmpty() ? new JSONObject() : new JSONObject(sent);
            if (path.equals("cities")) {
                body = cities(q.get("term"));
            } else if (path.equals("categories")) {
                body = categories(q.get("term"));
            } else if (path.equals("events_search_paging")) {
                body = searchEvents(q);
            } else if (path.startsWith("event/")) {
                JSONObject e = event(URLDecoder.decode(path.substring("event/".length()), StandardCharsets.UTF_8));
                body = e == null ? null : e.toString();
            } else if (path.equals("increment_pop")) {
                body = incrementPopularity(q.get("seo"));
            } else if (path.equals("sign_up")) {
                body = signUp(post);
            } else if (path.equals("login_with_email")) {
                body = login(post);
            } else if (path.equals("user_is_registered")) {
                JSONObject u = user(q.get("user"));
                body = u == null ? null : userAnswer(u, "");
            } else if (path.equals("update_user_profile")) {
                body = updateProfile(post);
            } else if (path.equals("recovery_password")) {
                body = new JSONObject().put("message", user(q.get("email")) != null ? "Success" : "Unknown email").toString();
            } else if (path.equals("reg_user_device")) {
                body = registerDevice(post);
            } else {
                body = null;
            }
            if (body == null) {
                status = 404;
                body = "{\"message\":\"Not found\"}";
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"message\":\"Bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /**
     * Cities whose name starts with term, ignoring case.
     */
    private String cities(String term) throws JSONException {
        String prefix = term == null ? "" : term.toLowerCase();
        JSONArray found = new JSONArray();
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("name").toLowerCase().startsWith(prefix))
                found.put(cities.getJSONObject(i));
        }
        return found.toString();
    }

    /**
     * The categories the events use, sorted, those starting with term; spaces are written as "-".
     */
    private String categories(String term) throws JSONException {
        String prefix = term == null ? "" : term.toLowerCase();
        TreeSet<String> found = new TreeSet<>();
        for (JSONObject e : events) {
            for (String c : e.getString("category").split(",")) {
                if (c.trim().toLowerCase().startsWith(prefix))
                    found.add(c.trim().replace(" ", "-"));
            }
        }
        return new JSONArray(found).toString();
    }

    /**
     * Events within radius km of lat, lon, on day d ("d/M/yyyy"; empty for today) or later, in
     * category unless it is absent or "*", by start time, page p of PAGE_SIZE from 1.
     */
    private String searchEvents(Map<String, String> q) throws JSONException {
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        double radius = Double.parseDouble(q.get("radius"));
        int page = Integer.parseInt(q.get("p"));
        String d = q.get("d");
        LocalDate from = d == null || d.isEmpty() ? LocalDate.now() : LocalDate.parse(d, APP_DATE);
        String category = q.get("category");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : events) {
            if (distance(lat, lon, e.getDouble("lat"), e.getDouble("lon")) <= radius
                    && !LocalDate.parse(e.getString("startDate")).isBefore(from)
                    && (category == null || category.equals("*") || hasCategory(e, category)))
                found.add(e);
        }
        JSONArray pageEvents = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < found.size() && i < page * PAGE_SIZE; i++) {
            pageEvents.put(found.get(i));
        }
        return pageEvents.toString();
    }

    private static boolean hasCategory(JSONObject e, String category) throws JSONException {
        for (String c : e.getString("category").split(",")) {
            if (c.trim().equalsIgnoreCase(category.trim()))
                return true;
        }
        return false;
    }

    /**
     * Haversine distance in km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject event(String seo) throws JSONException {
        for (JSONObject e : events) {
            if (e.getString("name").equals(seo))
                return e;
        }
        return null;
    }

    /**
     * Counts a view of a known event and answers true; an unknown seo answers false.
     */
    private String incrementPopularity(String seo) throws JSONException {
        if (seo == null || event(seo) == null)
            return "false";
        popularity.put(seo, getPopularity(seo) + 1);
        return "true";
    }

    /**
     * The user with this email or username, ignoring case.
     */
    private JSONObject user(String key) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("email").equalsIgnoreCase(key) || u.getString("username").equalsIgnoreCase(key))
                return u;
        }
        return null;
    }

    /**
     * The user as the app reads it: every field but the password, and the message.
     */
    private static String userAnswer(JSONObject u, String message) throws JSONException {
        JSONObject answer = new JSONObject(u.toString());
        answer.remove("password");
        return answer.put("message", message).toString();
    }

    /**
     * A known email answers "Already"; otherwise an unverified user is created, its username taken
     * from the email, and the answer is that user with "Register".
     */
    private String signUp(JSONObject post) throws JSONException {
        String email = post.getString("email");
        String password = post.getString("password");
        if (email.isEmpty() || password.isEmpty())
            throw new IllegalArgumentException("email and password needed");
        if (user(email) != null)
            return new JSONObject().put("message", "Already").toString();
        String username = email.split("@")[0];
        for (int n = 2; user(username) != null; n++) {
            username = email.split("@")[0] + n;
        }
        JSONObject u = new JSONObject()
                .put("uid", "u" + (users.size() + 1))
                .put("username", username)
                .put("password", password)
                .put("firstname", post.optString("firstname"))
                .put("lastname", post.optString("lastname"))
                .put("email", email)
                .put("birthday", post.optString("birthday"))
                .put("locationEventa", post.optString("location"))
                .put("verified", false)
                .put("created", LocalDate.now().toString())
                .put("categories", new JSONArray());
        users.add(u);
        return userAnswer(u, "Register");
    }

    private String login(JSONObject post) throws JSONException {
        JSONObject u = user(post.getString("email"));
        if (u == null || !u.getString("email").equalsIgnoreCase(post.getString("email"))
                || !u.getString("password").equals(post.getString("password")))
            return new JSONObject().put("verified", false).put("message", "Email o password non corretti").toString();
        if (!u.getBoolean("verified"))
            return new JSONObject().put("verified", false).put("message", "Conferma la tua email per accedere").toString();
        return userAnswer(u, "Benvenuto " + u.getString("firstname"));
    }

    /**
     * Keeps the device id the body carries as "token" and answers true; a body without one is a
     * bad request.
     */
    private String registerDevice(JSONObject post) throws JSONException {
        String token = post.getString("token");
        if (token.isEmpty())
            throw new IllegalArgumentException("token needed");
        devices.add(token);
        return "true";
    }

    /**
     * Updates the user named by email (or username) from the body; categories arrive joined by
     * commas.
     */
    private String updateProfile(JSONObject post) throws JSONException {
        JSONObject u = user(post.optString("email"));
        if (u == null)
            u = user(post.optString("username"));
        if (u == null)
            return null;
        JSONArray categories = new JSONArray();
        for (String c : post.optString("categories").split(",")) {
            if (!c.trim().isEmpty())
                categories.put(c.trim());
        }
        u.put("firstname", post.optString("firstname"))
                .put("lastname", post.optString("lastname"))
                .put("birthday", post.optString("birthday"))
                .put("locationEventa", post.optString("location"))
                .put("categories", categories);
        return userAnswer(u, "Success");
    }
}
