/*
 * Stand-in for the app's backend, for running the app here (the real servers can't be reached).
 * One process: the JDK's HttpServer and Gson, with in-memory state loaded from stubs/server/seed.json.
 * Each of the app's hosts is served under a path prefix named after the host, so the app's one server
 * setting only has to turn "https://<host>/..." into "http://127.0.0.1:<port>/<host>/..." (see README-server.md):
 *   https://service.example/api/...        (Volley, api/APIService)        -> /service.example/api/...
 *   https://app.workspace.example/api/...  (Retrofit, NetworkModule)       -> /app.workspace.example/api/...
 *   https://api.workspace.example/graphql  (Apollo, NetworkModule)         -> /api.workspace.example/graphql
 * Paths without a host segment (/api/..., /graphql) are served the same way. Replies use the app's envelope
 * {"status":{"code","message"},"response":...}; an API error is HTTP 200 with the error code in "status",
 * which is what APIService and PlainJsonResponseConverter read. Images (/files/...) and web pages (/pages/...)
 * that the seed names are generated here.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final State state;
    private final List<Route> routes = new ArrayList<>();

    /** The payment provider's answer to charging an invoice's total to a saved card: true when it is paid. */
    public interface Charges {
        boolean charge(JsonObject invoice, JsonObject card);
    }

    /** The stand-in payment provider takes no money: every charge is declined. */
    public static final Charges DECLINE_ALL = (invoice, card) -> false;

    volatile Charges charges = DECLINE_ALL;

    /** Sets how the payment provider answers charges from now on. */
    public void chargesBy(Charges provider) {
        charges = provider;
    }

    /** Starts the server on the port (0 = any free port) with the state from the default seed file. */
    public static StandInServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static StandInServer start(int port, File seed) throws IOException {
        return new StandInServer(port, State.load(seed));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File seed = args.length > 1 ? new File(args[1]) : defaultSeed();
        StandInServer server = start(port, seed);
        System.out.println("Stand-in server at " + server.baseUrl() + "  (seed " + seed.getPath() + ")");
        // The server's dispatcher thread keeps the process running until it is killed.
    }

    private StandInServer(int port, State state) throws IOException {
        this.state = state;
        Api.register(this);
        Feed.register(this);
        Community.register(this);
        Account.register(this);
        Bookings.register(this);
        Billing.register(this);
        Teams.register(this);
        Venue.register(this);
        GraphQl.register(this);
        WebForms.register(this);
        Social.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, job -> {
            Thread t = new Thread(job, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Changes one of the venue's settings as its admin does on the dashboard: a dotted path into the venue
     * (e.g. "membership.require_member_plan", "sign_on_methods.sso.enabled") and its new value.
     */
    public void venueSetting(String path, Object value) {
        String[] keys = path.split("\\.");
        JsonObject o = state.venue;
        for (int i = 0; i < keys.length - 1; i++) o = o.getAsJsonObject(keys[i]);
        o.add(keys[keys.length - 1], GSON.toJsonTree(value));
    }

    /**
     * Starts an NPS survey at the venue: surveys/getQuestion/ asks its score question, then the follow-up, of each
     * signed-in member until they answer or decline it. A null question ends the survey.
     */
    public void runSurvey(int questionId, String question, String followUp) {
        if (question == null) {
            state.survey = null;
            return;
        }
        JsonObject q = new JsonObject();
        q.addProperty("qid", questionId);
        q.addProperty("question_id", questionId);
        q.addProperty("question1", question);
        q.addProperty("question2", followUp);
        q.addProperty("min_label", "Not likely");
        q.addProperty("max_label", "Very likely");
        q.addProperty("question_type_id", 1);
        q.addProperty("followup_text", followUp);
        state.survey = q;
    }

    /** The answers sent to surveys/addAnswer/, each with the member's user_id. */
    public List<JsonObject> surveyAnswers() {
        return new ArrayList<>(state.surveyAnswers);
    }

    /** Sets the status of the user's membership (1 active, 2 pending, 5 leading), as the venue would. */
    public void setMemberStatus(String email, int status) {
        State.member(state.userByEmail(email)).addProperty("status", status);
    }

    /** Removes the custom property values the member saved with properties/saveValue/. */
    public void clearPropertyValues(String email) {
        synchronized (state) {
            int memberId = State.memberId(state.userByEmail(email));
            state.propertyValues.removeIf(v -> State.num(v, "reference_id", -1) == memberId);
        }
    }

    /** The status of the user's membership. */
    public int memberStatus(String email) {
        return State.member(state.userByEmail(email)).get("status").getAsInt();
    }

    /**
     * The stand-in Google sign-in of the device: the user picks (or adds) the email's Google account; returns the account
     * as Google's sign-in hands it to the app, in GoogleSignInAccount's JSON form.
     */
    public String googleSignIn(String email, String givenName, String familyName) {
        synchronized (state) {
            return Social.googleAccount(state, email, givenName, familyName).toString();
        }
    }

    /** path -> connections still to drop (see dropNext). */
    private final Map<String, Integer> drops = new java.util.HashMap<>();

    /**
     * Drops the next n connections to the path (e.g. "presence/store"): each is closed without a reply, as a
     * connection lost on the way; the calls after them are answered again.
     */
    public synchronized void dropNext(String path, int n) {
        drops.put(path, n);
    }

    private synchronized boolean dropped(String path) {
        Integer n = drops.get(path);
        if (n == null || n == 0) return false;
        drops.put(path, n - 1);
        return true;
    }

    /** The user's last presence/store report as stored (its fields and "received"), as JSON; null if none. */
    public String presenceReport(String email) {
        synchronized (state) {
            JsonObject r = state.presenceReports.get(state.userByEmail(email).get("user_id").getAsInt());
            return r == null ? null : r.toString();
        }
    }

    /** The oldest app version the backend still serves (other/getNotifications/ tells older apps to update); null: all. */
    public void supportAppsFrom(String version) {
        state.oldestSupportedApp = version;
    }

    /** Records the version of the terms of service the user last agreed to, as users/agreeTOS/ does. */
    public void setTermsVersion(String email, String version) {
        state.userByEmail(email).addProperty("terms_version", version);
    }

    /** The version of the terms of service the user last agreed to. */
    public String termsVersion(String email) {
        return State.str(state.userByEmail(email), "terms_version");
    }

    /** The reset code last sent by users/resetPassword to this email (the code a member would read in the mail). */
    public String resetCodeFor(String email) {
        return state.resetCodes.get(email.toLowerCase());
    }

    /** The device record last stored for the device id by users/devices/store/ or auth/login/, as JSON; null if none. */
    public String device(String deviceId) {
        JsonObject d = state.devices.get(deviceId);
        return d == null ? null : d.toString();
    }

    static File defaultSeed() {
        String prop = System.getProperty("standin.seed");
        if (prop != null) return new File(prop);
        for (String p : new String[]{"stubs/server/seed.json", "seed.json", "../stubs/server/seed.json"}) {
            File f = new File(p);
            if (f.isFile()) return f;
        }
        return new File("stubs/server/seed.json");
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        JsonElement handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        final boolean raw;

        Route(String method, String path, Handler handler, boolean raw) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[a-z]+\\}", "([^/]+)"));
            this.handler = handler;
            this.raw = raw;
        }
    }

    /** An endpoint whose answer is wrapped in the envelope. method "*" takes GET and POST. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler, false));
    }

    /** An endpoint that answers its JSON as it is (GraphQL). */
    void rawRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler, true));
    }

    /** A web page (stand-in web forms): the handler answers the HTML document, or "Location: <url>" to redirect. */
    void pageRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler, true));
    }

    /** An error the app reads from the envelope: status.code/message and response.message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String detail;

        ApiError(int code, String message, String detail) {
            super(message);
            this.code = code;
            this.detail = detail;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            List<String> segs = new ArrayList<>();
            for (String s : rawPath.split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s, "UTF-8"));
            if (!segs.isEmpty() && segs.get(0).contains(".")) segs.remove(0); // host prefix
            String base = "http://" + hostHeader(ex);
            if (!segs.isEmpty() && (segs.get(0).equals("files") || segs.get(0).equals("pages"))) {
                Assets.serve(ex, segs, base);
                return;
            }
            if (!segs.isEmpty() && segs.get(0).equals("api")) segs.remove(0);
            String path = String.join("/", segs);
            if (dropped(path)) return;      // closed in finally, unanswered
            Req req = new Req(ex, path, base, state);
            for (Route route : routes) {
                if (!route.method.equals("*") && !route.method.equals(req.method)) continue;
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) continue;
                req.groups = new String[m.groupCount()];
                for (int i = 0; i < m.groupCount(); i++) req.groups[i] = m.group(i + 1);
                log(req, path);
                if (route.raw) {
                    JsonElement out = route.handler.handle(req);
                    if (out.isJsonPrimitive()) sendPage(ex, out.getAsString().replace("{base}", base));
                    else sendJson(ex, 200, out, base);
                    return;
                }
                JsonElement payload;
                try {
                    synchronized (state) {
                        payload = route.handler.handle(req);
                    }
                } catch (ApiError e) {
                    sendJson(ex, 200, envelope(e.code, e.getMessage(), message(e.detail)), base);
                    return;
                }
                sendJson(ex, 200, envelope(200, "OK", payload == null ? JsonNull.INSTANCE : payload), base);
                return;
            }
            System.err.println("[stand-in] no endpoint for " + req.method + " " + rawPath + "?" + ex.getRequestURI().getRawQuery());
            sendJson(ex, 404, envelope(404, "Not Found", message("No endpoint " + path)), base);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "Server Error", message(String.valueOf(e))), "");
        } finally {
            ex.close();
        }
    }

    private static void log(Req req, String path) {
        if (Boolean.getBoolean("standin.quiet")) return;
        System.out.println("[stand-in] " + req.method + " " + path + " " + req.params.keySet()
                + (req.user != null ? " user=" + req.user.get("user_id").getAsInt() : ""));
    }

    private static String hostHeader(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    static JsonObject envelope(int code, String message, JsonElement response) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("response", response);
        return o;
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text == null ? "" : text);
        return o;
    }

    private static void sendJson(HttpExchange ex, int httpCode, JsonElement body, String base) throws IOException {
        String text = GSON.toJson(body).replace("{base}", base);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendPage(HttpExchange ex, String page) throws IOException {
        if (page.startsWith("Location: ")) {
            ex.getResponseHeaders().set("Location", page.substring(10));
            ex.sendResponseHeaders(302, -1);
            return;
        }
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- request

    /** One call: its parameters from the query string, a form body or a JSON body, and the caller's user. */
    static final class Req {
        final String method;
        final String path;
        final String base;
        final Map<String, String> params = new LinkedHashMap<>();
        JsonObject json;
        final String body;
        /** The body as sent (a multipart upload is binary). */
        final byte[] raw;
        /** Parts of a multipart/form-data body, by field name. */
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        /** Sent by the Retrofit client (its VersionInterceptor adds X-App-Version); Volley sends no such header. */
        final boolean retrofit;
        final String token;
        final JsonObject user;
        String[] groups = new String[0];

        Req(HttpExchange ex, String path, String base, State state) throws IOException {
            this.method = ex.getRequestMethod().toUpperCase();
            this.path = path;
            this.base = base;
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            this.raw = readAll(ex.getRequestBody());
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.retrofit = ex.getRequestHeaders().getFirst("X-App-Version") != null;
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parseMultipart(type);
            } else if (type.contains("json") || body.trim().startsWith("{")) {
                try {
                    JsonElement e = new JsonParser().parse(body);
                    if (e.isJsonObject()) {
                        json = e.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> en : json.entrySet()) {
                            if (en.getValue().isJsonPrimitive()) params.put(en.getKey(), en.getValue().getAsString());
                        }
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                parseQuery(body, params);
            }
            String t = ex.getRequestHeaders().getFirst("access_token");
            this.token = t == null ? "" : t;
            this.user = state.userForToken(token);
        }

        /** Splits a multipart body at its boundary; text parts also go into params. */
        private void parseMultipart(String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            String latin = new String(raw, StandardCharsets.ISO_8859_1); // one char per byte
            String delim = new String(delimiter, StandardCharsets.ISO_8859_1);
            int pos = latin.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (latin.startsWith("--", start)) break;
                int next = latin.indexOf(delim, start);
                if (next < 0) break;
                String part = latin.substring(start, next);
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0) {
                    String headers = part.substring(0, headerEnd);
                    Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                    if (nm.find()) {
                        String content = part.substring(headerEnd + 4);
                        if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                        byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                        parts.put(nm.group(1), bytes);
                        if (!headers.contains("filename=")) params.put(nm.group(1), new String(bytes, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static void parseQuery(String q, Map<String, String> into) {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                try {
                    String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                    String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                    into.put(k, v);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        String param(String key) {
            return params.get(key);
        }

        String param(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        int intParam(String key, int def) {
            String v = params.get(key);
            if (v == null || v.isEmpty()) return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String required(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, "Bad Request", "The field " + key + " is required.");
            return v.trim();
        }

        /** A list parameter in any of the app's forms: key[1]=a&key[2]=b (Volley), key[0]=a (Retrofit), a JSON array. */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            if (json != null && json.has(key) && json.get(key).isJsonArray()) {
                for (JsonElement e : json.getAsJsonArray(key)) out.add(e.getAsString());
                return out;
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().startsWith(key + "[")) out.add(e.getValue());
            }
            return out;
        }

        /** Scope names from ?scope=a,b,c. */
        boolean scope(String name) {
            String s = params.get("scope");
            if (s == null) return false;
            for (String part : s.split(",")) if (part.trim().equals(name)) return true;
            return false;
        }

        JsonObject signedIn() {
            if (user == null) throw new ApiError(401, "Unauthorized", "Please sign in again.");
            return user;
        }

        int groupInt(int i) {
            try {
                return Integer.parseInt(groups[i]);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad Request", "Not a number: " + groups[i]);
            }
        }
    }
}
