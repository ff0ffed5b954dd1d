/*
 * In-memory state of the stand-in backend (stubs/server): the venue, its locations and workspaces, users and
 * their memberships, teams, plans, invoices, bookings and posts, loaded from seed.json and changed by the calls.
 * Also the JSON views of these records in the shapes the app's parsers read.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built once by load from the parsed seed object: the constructor copies each seed array into its
 * list and turns the seed's relative times (hours or minutes before or after startedAt) into epoch
 * seconds. Lookups by id or e-mail scan the lists linearly and give null when nothing matches. The
 * view methods build new response objects from the stored records and add fixed image URLs and the
 * venue id.
 */
final class State {
    final JsonObject venue;
    final JsonArray profileFields;
    /** The venue's custom member property groups (CustomProperty's fields, without values). */
    final List<JsonObject> propertyGroups = new ArrayList<>();
    /** Values members saved for them: property_value_id, property_id, reference_id (member id), property_option_id, value. */
    final List<JsonObject> propertyValues = new ArrayList<>();
    final List<JsonObject> locations = new ArrayList<>();
    final List<JsonObject> workspaces = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> teams = new ArrayList<>();
    final List<JsonObject> plans = new ArrayList<>();
    final List<JsonObject> memberPlans = new ArrayList<>();
    final List<JsonObject> paymentMethods = new ArrayList<>();
    /** "member:<id>" / "org:<id>" -> 1 when invoices are charged automatically. */
    final JsonObject autopayments;
    final List<JsonObject> invoices = new ArrayList<>();
    final List<JsonObject> bookings = new ArrayList<>();
    final List<JsonObject> posts = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> articles = new ArrayList<>();
    final List<JsonObject> checkins = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> surveyAnswers = new ArrayList<>();
    /** The NPS question the venue asks (SurveyQuestion's fields), or null while it runs no survey. */
    volatile JsonObject survey;
    final List<JsonObject> issues = new ArrayList<>();
    final List<JsonObject> beacons = new ArrayList<>();
    /** Floor plans of the locations (FloorPlan's fields and location_id); their beacons are those placed on them. */
    final List<JsonObject> floorplans = new ArrayList<>();
    /** user id -> last presence/store report. */
    final Map<Integer, JsonObject> presenceReports = new java.util.concurrent.ConcurrentHashMap<>();
    final List<JsonObject> canvases = new ArrayList<>();
    /** Desk areas (booking groups): booking_group_id, location_id, name; their desks carry the booking_group_id. */
    final List<JsonObject> bookingGroups = new ArrayList<>();
    /** The other venues of the venue's network (venue_id, name, logo, locations) and the users who are members there. */
    final List<JsonObject> networkVenues = new ArrayList<>();

    /** access token -> user id; issued by auth/login/. */
    final Map<String, Integer> tokens = new java.util.concurrent.ConcurrentHashMap<>();
    /** email -> password reset code sent by users/resetPassword. */
    final Map<String, String> resetCodes = new HashMap<>();
    /** device id -> last device record sent by users/devices/store/ or auth/login/. */
    final Map<String, JsonObject> devices = new HashMap<>();
    final List<JsonObject> accessRequests = new ArrayList<>();
    /** provider id + ":" + account id at the stand-in social provider -> the account's email (see Social). */
    final Map<String, String> socialAccounts = new java.util.concurrent.ConcurrentHashMap<>();
    /** The oldest app version the backend still serves (e.g. "5.9"); older apps are told to update. Null: all. */
    volatile String oldestSupportedApp;

    /** Server start, epoch seconds; seed times given in hours are counted from here. */
    final long startedAt = System.currentTimeMillis() / 1000;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;

    private State(JsonObject seed) {
        venue = seed.getAsJsonObject("venue");
        profileFields = seed.getAsJsonArray("profile_fields");
        fill(propertyGroups, seed, "member_properties");
        fill(propertyValues, seed, "property_values");
        fill(locations, seed, "locations");
        fill(workspaces, seed, "workspaces");
        fill(users, seed, "users");
        fill(teams, seed, "teams");
        fill(plans, seed, "plans");
        fill(memberPlans, seed, "member_plans");
        fill(paymentMethods, seed, "payment_methods");
        autopayments = seed.has("autopayments") ? seed.getAsJsonObject("autopayments") : new JsonObject();
        fill(invoices, seed, "invoices");
        fill(bookings, seed, "bookings");
        fill(posts, seed, "posts");
        fill(comments, seed, "comments");
        fill(articles, seed, "articles");
        fill(checkins, seed, "checkins");
        fill(messages, seed, "messages");
        fill(canvases, seed, "canvases");
        fill(beacons, seed, "beacons");
        fill(floorplans, seed, "floorplans");
        fill(bookingGroups, seed, "booking_groups");
        fill(networkVenues, seed, "network_venues");
        for (JsonObject b : bookings) {
            if (b.has("start_in_hours")) {
                long start = (startedAt / 3600 + b.get("start_in_hours").getAsLong()) * 3600;
                b.addProperty("check_in", start);
                b.addProperty("check_out", start + 60L * b.get("duration_minutes").getAsLong());
            }
        }
        for (JsonObject p : posts) p.addProperty("created", startedAt - 3600L * p.get("created_ago_hours").getAsLong());
        for (JsonObject c : comments) c.addProperty("created", startedAt - 3600L * c.get("created_ago_hours").getAsLong());
        for (JsonObject m : messages) m.addProperty("created", startedAt - 60L * m.get("created_ago_minutes").getAsLong());
        for (JsonObject c : checkins) {
            c.addProperty("check_in_timestamp", startedAt - 60L * c.get("checked_in_minutes_ago").getAsLong());
            c.addProperty("check_out_timestamp", 0);
        }
    }

    static State load(File seed) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        return new State(new JsonParser().parse(text).getAsJsonObject());
    }

    private static void fill(List<JsonObject> into, JsonObject seed, String key) {
        if (!seed.has(key)) return;
        for (JsonElement e : seed.getAsJsonArray(key)) into.add(e.getAsJsonObject());
    }

    int venueId() {
        return venue.get("venue_id").getAsInt();
    }

    synchronized int newId() {
        return ++nextId;
    }

    /** The id the stand-in provider (Social.FACEBOOK, LINKEDIN, GOOGLE) gives the email's account, made at its first sign-in. */
    String socialAccount(int provider, String email) {
        for (Map.Entry<String, String> e : socialAccounts.entrySet()) {
            if (e.getKey().startsWith(provider + ":") && e.getValue().equalsIgnoreCase(email)) return e.getKey().substring(e.getKey().indexOf(':') + 1);
        }
        String id = String.valueOf(1_000_000_000L + random.nextInt(1_000_000_000));
        socialAccounts.put(provider + ":" + id, email);
        return id;
    }

    String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---------------------------------------------------------------- lookups

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    synchronized JsonObject userForToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    JsonObject userById(int id) {
        for (JsonObject u : users) if (u.get("user_id").getAsInt() == id) return u;
        return null;
    }

    JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : users) if (str(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    JsonObject userByMemberId(int memberId) {
        for (JsonObject u : users) {
            JsonObject m = u.getAsJsonObject("member");
            if (m != null && m.get("member_id").getAsInt() == memberId) return u;
        }
        return null;
    }

    static JsonObject member(JsonObject user) {
        return user.getAsJsonObject("member");
    }

    static int memberId(JsonObject user) {
        JsonObject m = member(user);
        return m == null ? -1 : m.get("member_id").getAsInt();
    }

    JsonObject location(int id) {
        for (JsonObject l : locations) if (l.get("location_id").getAsInt() == id) return l;
        return null;
    }

    JsonObject workspace(int id) {
        for (JsonObject w : workspaces) if (w.get("ws_id").getAsInt() == id) return w;
        return null;
    }

    JsonObject plan(int id) {
        for (JsonObject p : plans) if (p.get("plan_id").getAsInt() == id) return p;
        return null;
    }

    List<JsonObject> teamsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        int uid = user.get("user_id").getAsInt();
        for (JsonObject t : teams) {
            for (JsonElement p : t.getAsJsonArray("people")) {
                if (p.getAsJsonObject().get("user_id").getAsInt() == uid) out.add(t);
            }
        }
        return out;
    }

    static boolean isTeamAdmin(JsonObject team, JsonObject user) {
        int uid = user.get("user_id").getAsInt();
        for (JsonElement p : team.getAsJsonArray("people")) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("user_id").getAsInt() == uid) return num(o, "admin", 0) == 1;
        }
        return false;
    }

    // ---------------------------------------------------------------- views

    static String image(String name) {
        return "{base}/files/" + name + ".png";
    }

    static JsonObject imageSet(String name) {
        JsonObject o = new JsonObject();
        String url = image(name);
        for (String k : new String[]{"large", "medium", "small", "thumb"}) o.addProperty(k, url);
        return o;
    }

    /** The venue in the shape of dataModels.Venue(JSONObject); scopes pick the blocks as the real API would. */
    JsonObject venueJson(Api.Scopes scope) {
        JsonObject v = new JsonObject();
        v.addProperty("venue_id", venueId());
        v.addProperty("name", str(venue, "name"));
        v.addProperty("logo", str(venue, "logo"));
        v.addProperty("currency", str(venue, "currency"));
        v.addProperty("currency_symbol", str(venue, "currency_symbol"));
        boolean full = scope.has("full");
        if (full) {
            v.addProperty("tax_number", str(venue, "tax_number"));
            v.addProperty("payment_instructions", str(venue, "payment_instructions"));
            v.addProperty("custom_terms", str(venue, "custom_terms"));
            JsonObject host = userById(num(venue, "host_user_id", -1));
            if (host != null) v.add("host", hostJson(host));
            v.add("amenities", venue.get("amenities"));
        }
        if (full || scope.has("membership")) v.add("membership", venue.get("membership"));
        if (scope.has("organizations")) {
            JsonArray orgs = new JsonArray();
            for (JsonObject t : teams) {
                JsonObject o = new JsonObject();
                o.addProperty("org_id", t.get("org_id").getAsInt());
                o.addProperty("name", str(t, "name"));
                orgs.add(o);
            }
            v.add("organizations", orgs);
        }
        if (scope.has("sign_on_methods")) v.add("sign_on_methods", venue.get("sign_on_methods"));
        if (scope.has("app_links")) v.add("app_links", venue.get("app_links"));
        if (scope.has("payment_gateway")) v.add("payment_gateway", venue.get("payment_gateway"));
        if (scope.has("integrations")) v.add("integrations", venue.get("integrations"));
        if (scope.has("plans")) {
            JsonArray arr = new JsonArray();
            for (JsonObject p : plans) arr.add(planJson(p));
            v.add("plans", arr);
        }
        return v;
    }

    JsonObject hostJson(JsonObject u) {
        JsonObject h = new JsonObject();
        h.addProperty("user_id", u.get("user_id").getAsInt());
        h.addProperty("name", str(u, "name"));
        h.addProperty("surname", str(u, "surname"));
        h.addProperty("round_image", userImage(u));
        return h;
    }

    static String userImage(JsonObject u) {
        return image("user-" + u.get("user_id").getAsInt());
    }

    /** A location as VenueLocation reads it (Gson, lower_case_with_underscores, plus "hours" for OperationHourDeserializer). */
    JsonObject locationJson(JsonObject loc, Api.Scopes scope) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"location_id", "venue_id", "name", "description", "address", "address2", "country", "city",
                "latitude", "longitude", "geo_radius", "timezone", "timezone_name", "timezone_offset", "website", "email", "phone"}) {
            if (loc.has(k)) o.add(k, loc.get(k));
        }
        // OperationHourDeserializer needs "hours" on every location, so it is always sent.
        o.add("hours", loc.get("hours"));
        if (scope.has("map")) o.add("map", loc.get("map"));
        if (scope.has("wifi_ip")) o.add("wifi_ip", loc.get("wifi_ip"));
        if (scope.has("gallery")) o.add("gallery", loc.get("gallery"));
        if (scope.has("amenities")) o.add("amenities", loc.get("amenities"));
        if (scope.has("host")) {
            JsonObject host = userById(num(loc, "host_user_id", -1));
            if (host != null) o.add("host", hostJson(host));
        }
        return o;
    }

    /** A workspace as dataModels.Workspace(JSONObject) reads it. */
    JsonObject workspaceJson(JsonObject ws) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : ws.entrySet()) {
            if (!e.getKey().equals("image")) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("venue_id", venueId());
        o.add("image", imageSet("ws-" + str(ws, "image")));
        o.add("beacons", beaconsOf(ws));
        return o;
    }

    /** The beacons installed in a workspace (Workspace reads them with the workspace). */
    private JsonArray beaconsOf(JsonObject ws) {
        JsonArray arr = new JsonArray();
        for (JsonObject b : beacons) if (num(b, "ws_id", -1) == num(ws, "ws_id", -2)) arr.add(b);
        return arr;
    }

    /** login's user_data (APIAuthService.parseLoginResponse: every key but member_id/status is required). */
    JsonObject userData(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.get("user_id").getAsInt());
        for (String k : new String[]{"name", "surname", "email", "type_id", "title", "city", "phone", "company"}) {
            o.addProperty(k, str(u, k));
        }
        o.addProperty("image", userImage(u));
        o.addProperty("large_image_2x", userImage(u));
        o.addProperty("xlarge_image", userImage(u));
        JsonObject m = member(u);
        if (m != null) {
            o.addProperty("member_id", m.get("member_id").getAsInt());
            o.addProperty("status", m.get("status").getAsInt());
        }
        return o;
    }

    /** The short user of users/ and members/ lists (APIUserService searchUsers/searchMembers). */
    JsonObject userListItem(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.get("user_id").getAsInt());
        for (String k : new String[]{"name", "surname", "email", "title", "city", "country"}) o.addProperty(k, str(u, k));
        o.addProperty("image", userImage(u));
        o.addProperty("large_image", userImage(u));
        o.addProperty("status", num(u, "status", 1));
        JsonObject m = member(u);
        if (m != null) o.addProperty("member_id", m.get("member_id").getAsInt());
        return o;
    }

    /** users/get/{id}/: the UserDetail keys (all as strings, as the parser reads them with getString). */
    JsonObject userDetail(JsonObject u, Api.Scopes scope) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.get("user_id").getAsInt());
        for (String k : new String[]{"type_id", "name", "surname", "title", "profession", "bio", "company", "dob", "email", "phone",
                "city", "country", "timezone", "skype", "linkedin", "website", "education", "created", "terms_version"}) {
            o.addProperty(k, str(u, k));
        }
        for (String k : new String[]{"email_verified", "mobile_verified", "status", "newsletter", "promos"}) {
            o.addProperty(k, String.valueOf(num(u, k, 0)));
        }
        o.add("skills", u.has("skills") ? u.get("skills") : new JsonArray());
        o.addProperty("timezone_offset", "0");
        o.addProperty("completeness", String.valueOf(completeness(u)));
        String img = userImage(u);
        for (String k : new String[]{"image", "round_image", "large_image", "large_image_2x", "xlarge_image", "xlarge_image_2x"}) {
            o.addProperty(k, img);
        }
        if (scope.has("organizations") || scope.has("full")) {
            JsonArray orgs = new JsonArray();
            for (JsonObject t : teamsOf(u)) orgs.add(teamJson(t, u));
            o.add("organizations", orgs);
        }
        if (scope.has("venues")) {
            JsonArray managed = new JsonArray();
            if (u.has("venue_admin") && u.get("venue_admin").getAsBoolean()) {
                JsonObject mv = new JsonObject();
                mv.addProperty("venue_id", venueId());
                mv.addProperty("name", str(venue, "name"));
                managed.add(mv);
            }
            o.add("managed_venues", managed);
        }
        return o;
    }

    private int completeness(JsonObject u) {
        String[] keys = {"name", "surname", "title", "company", "city", "phone", "bio"};
        int filled = 0;
        for (String k : keys) if (!str(u, k).isEmpty()) filled++;
        return filled * 100 / keys.length;
    }

    /** A team as teams.model.Organization(JSONObject, true) reads it, with the caller's admin flag. */
    JsonObject teamJson(JsonObject t, JsonObject forUser) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : t.entrySet()) {
            if (!e.getKey().equals("people")) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("has_logo", str(t, "logo").isEmpty() ? "0" : "1");
        o.addProperty("admin", forUser != null && isTeamAdmin(t, forUser) ? "1" : "0");
        o.addProperty("venue_id", venueId());
        return o;
    }

    JsonObject planJson(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("venue_id", venueId());
        return o;
    }

    /** A plan held by a member, as MemberPlan(JSONObject) reads it. */
    JsonObject memberPlanJson(JsonObject mp) {
        JsonObject p = plan(mp.get("plan_id").getAsInt());
        JsonObject o = p == null ? new JsonObject() : planJson(p);
        for (String k : new String[]{"mp_id", "member_id", "start_timestamp", "end_timestamp", "status"}) if (mp.has(k)) o.add(k, mp.get(k));
        if (p != null && p.has("price")) o.add("total", p.get("price")); // the member's price: no discounts here
        JsonObject usage = new JsonObject();
        usage.addProperty("used", num(mp, "used", 0));
        usage.addProperty("remaining", num(mp, "remaining", 0));
        o.add("usage", usage);
        return o;
    }

    /** The cards of a member (orgId -1) or of a team (memberId -1). */
    List<JsonObject> paymentMethodsOf(int memberId, int orgId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pm : paymentMethods) {
            if (orgId > 0 ? num(pm, "org_id", -1) == orgId : num(pm, "member_id", -1) == memberId) out.add(pm);
        }
        return out;
    }

    List<JsonObject> plansOfMember(int memberId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mp : memberPlans) if (num(mp, "member_id", -1) == memberId) out.add(mp);
        return out;
    }

    /** The member record of members/get/{id}, as dataModels.Member(JSONObject, venueId) reads it. */
    JsonObject memberJson(JsonObject u, Api.Scopes scope) {
        JsonObject m = member(u);
        JsonObject o = new JsonObject();
        o.addProperty("member_id", m.get("member_id").getAsInt());
        o.addProperty("user_id", u.get("user_id").getAsInt());
        o.addProperty("venue_id", venueId());
        o.addProperty("name", str(u, "name"));
        o.addProperty("surname", str(u, "surname"));
        o.addProperty("email", str(u, "email"));
        for (String k : new String[]{"status", "anonymous", "list_on_directory", "payment_method_exempt"}) o.addProperty(k, num(m, k, 0));
        int memberId = m.get("member_id").getAsInt();
        if (scope.has("member_plans")) {
            JsonArray arr = new JsonArray();
            for (JsonObject mp : plansOfMember(memberId)) arr.add(memberPlanJson(mp));
            o.add("plans", arr);
        }
        if (scope.has("organizations")) {
            JsonArray orgs = new JsonArray();
            for (JsonObject t : teamsOf(u)) orgs.add(teamJson(t, u));
            o.add("organizations", orgs);
        }
        if (scope.has("membership_status")) {
            JsonObject ms = new JsonObject();
            JsonObject membership = venue.getAsJsonObject("membership");
            boolean exempt = num(m, "payment_method_exempt", 0) == 1;
            boolean hasCard = !paymentMethodsOf(memberId, -1).isEmpty();
            ms.addProperty("missing_payment", num(membership, "require_payment_method", 0) == 1 && !exempt && !hasCard);
            ms.addProperty("missing_team_payment", false);
            ms.addProperty("missing_plan", num(membership, "require_member_plan", 0) == 1 && plansOfMember(memberId).isEmpty());
            ms.addProperty("missing_required_property", missingRequiredField(u));
            o.add("membership_status", ms);
        }
        return o;
    }

    /** True when a profile field the venue marks required is empty for this user, or a custom property it marks required has no value. */
    boolean missingRequiredField(JsonObject u) {
        for (JsonObject g : propertyGroups) {
            for (JsonElement e : g.getAsJsonArray("properties")) {
                if (isRequired(e.getAsJsonObject()) && propertyValuesOf(e.getAsJsonObject(), memberId(u)).size() == 0) return true;
            }
        }
        for (JsonElement e : profileFields) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "is_required", 0) != 1) continue;
            String key = str(f, "field");
            JsonElement v = u.get(key);
            if (v == null || v.isJsonNull() || (v.isJsonPrimitive() && v.getAsString().trim().isEmpty())
                    || (v.isJsonArray() && v.getAsJsonArray().size() == 0)) {
                return true;
            }
        }
        return false;
    }

    /** The member's values of the custom property, as Value reads them. */
    JsonArray propertyValuesOf(JsonObject property, int memberId) {
        JsonArray arr = new JsonArray();
        for (JsonObject v : propertyValues) {
            if (num(v, "property_id", -1) == num(property, "property_id", -2) && num(v, "reference_id", -1) == memberId) arr.add(v);
        }
        return arr;
    }

    /** Required as the app reads it: a "required" validation of "true". */
    static boolean isRequired(JsonObject property) {
        for (JsonElement e : property.getAsJsonArray("validation")) {
            if (str(e.getAsJsonObject(), "key").equals("required") && str(e.getAsJsonObject(), "value").equals("true")) return true;
        }
        return false;
    }
}
