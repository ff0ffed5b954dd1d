/*
 * GraphQL endpoint of the stand-in backend (stubs/server), answering the app's Apollo queries (PingQuery,
 * CanvasInfoQuery, HomeScreenQuery at the app's package root) from the same state as the REST endpoints.
 * The operation is taken from the POST body's operationName (or the query text); the reply is
 * {"data": ...} in the field shape each query's mapper reads, with __typename on every object.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

final class GraphQl {
    private static final Pattern OPERATION = Pattern.compile("(?:query|mutation)\\s+(\\w+)");

    private GraphQl() {
    }

    static void register(StandInServer s) {
        State st = s.state;
        s.rawRoute("POST", "graphql", r -> {
            synchronized (st) {
                return answer(st, r);
            }
        });
    }

    /**
     * Unlike a GraphQL server, which executes the query and returns only the fields its selection
     * set asks for, this stub reads just the operation name (from operationName, or else the first
     * name after query or mutation in the query text) and builds a fixed reply for that name, so
     * the query's fields, fragments and arguments beyond the variables it reads are ignored.
     */
    private static JsonElement answer(State st, Req r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        String op = body.has("operationName") && !body.get("operationName").isJsonNull() ? body.get("operationName").getAsString() : null;
        if (op == null && body.has("query")) {
            Matcher m = OPERATION.matcher(body.get("query").getAsString());
            if (m.find()) op = m.group(1);
        }
        JsonObject vars = body.has("variables") && body.get("variables").isJsonObject() ? body.getAsJsonObject("variables") : new JsonObject();
        JsonObject data = new JsonObject();
        if ("Ping".equals(op)) {
            data.add("ping", typed("Ping"));
            data.getAsJsonObject("ping").addProperty("status", "ok");
        } else if ("CanvasInfo".equals(op)) {
            data.add("appCanvases", canvases(st, vars));
        } else if ("HomeScreen".equals(op)) {
            int locationId = Integer.parseInt(vars.has("location_id") ? vars.get("location_id").getAsString() : "-1");
            if (st.location(locationId) == null) return error("No location " + locationId);
            data.add("mobileHomeScreen", homeScreen(st, locationId, r.user));
            JsonObject me = typed("Me");
            if (r.user != null) {
                JsonObject u = typed("User");
                u.addProperty("user_id", String.valueOf(r.user.get("user_id").getAsInt()));
                me.add("user", u);
            } else {
                me.add("user", JsonNull.INSTANCE);
            }
            data.add("me", me);
        } else {
            System.err.println("[stand-in] unknown GraphQL operation " + op);
            return error("Unknown operation " + op);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject out = new JsonObject();
        out.add("data", JsonNull.INSTANCE);
        out.add("errors", errors);
        return out;
    }

    private static JsonObject typed(String typename) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", typename);
        return o;
    }

    private static JsonArray canvases(State st, JsonObject vars) {
        JsonArray arr = new JsonArray();
        String org = vars.has("organization_id") ? vars.get("organization_id").getAsString() : "";
        if (!org.equals(String.valueOf(st.venueId()))) return arr;
        for (JsonObject c : st.canvases) {
            JsonObject o = typed("AppCanvas");
            o.addProperty("url", str(c, "url"));
            o.addProperty("title", str(c, "title"));
            o.addProperty("type", str(c, "type"));
            o.addProperty("identification", str(c, "identification"));
            JsonObject app = typed("App");
            app.addProperty("client_id", str(c, "client_id"));
            o.add("app", app);
            arr.add(o);
        }
        return arr;
    }

    // ---------------------------------------------------------------- home screen

    private static JsonObject homeScreen(State st, int locationId, JsonObject user) {
        JsonArray sections = new JsonArray();
        sections.add(actions(st));
        JsonObject bookings = bookings(st, locationId, user);
        if (bookings != null) sections.add(bookings);
        sections.add(availability(st, locationId));
        sections.add(articles(st));
        if (!st.canvases.isEmpty()) sections.add(canvasSection(st));
        JsonObject group = typed("ContentGroup");
        group.add("sections", sections);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject screen = typed("MobileHomeScreen");
        screen.add("groups", groups);
        return screen;
    }

    private static JsonObject section(String type, String title, String description, String linkTarget, String linkText) {
        JsonObject s = typed(type);
        s.addProperty("title", title);
        s.addProperty("description", description);
        s.addProperty("link_target", linkTarget);
        s.addProperty("link_text", linkText);
        s.addProperty("pinned", false);
        return s;
    }

    private static JsonObject actions(State st) {
        JsonObject s = section("ContentGroupSectionActions", "Quick actions", null, null, null);
        JsonArray items = new JsonArray();
        JsonObject membership = st.venue.getAsJsonObject("membership");
        items.add(action("BOOK_ROOM", "Book a room", "bookings/create/room", null));
        if (num(membership, "desk_reservations", 1) == 1) items.add(action("BOOK_DESK", "Book a desk", "bookings/create/desk", null));
        if (num(membership, "enable_checkins", 0) == 1) items.add(action("CHECK_IN", "Check in", "check-ins/create", null));
        if (num(membership, "enable_scheduler", 0) == 1) items.add(action("BOOK_MEETING", "Book a meeting", "bookings/create/meeting", null));
        for (JsonObject c : st.canvases) {
            if ("MOBILE_MODAL".equals(str(c, "type"))) continue; // opened only by a canvas command
            items.add(action("CANVAS", str(c, "title"),
                    "{base}/pages/canvas.html?client_id=" + str(c, "client_id") + "&identification=" + str(c, "identification"),
                    State.image("canvas-" + str(c, "identification"))));
        }
        s.add("items", items);
        return s;
    }

    private static JsonObject action(String type, String title, String link, String image) {
        JsonObject a = typed("ContentGroupItemAction");
        a.addProperty("type", type);
        a.addProperty("title", title);
        a.addProperty("link_target", link);
        a.addProperty("image", image);
        return a;
    }

    private static JsonObject articles(State st) {
        JsonObject s = section("ContentGroupSectionArticles", "News from " + str(st.venue, "name"), null, null, null);
        JsonArray items = new JsonArray();
        for (JsonObject a : st.articles) {
            JsonObject o = typed("ContentGroupItemArticle");
            o.addProperty("title", str(a, "title"));
            o.addProperty("description", str(a, "description"));
            o.addProperty("image", str(a, "image"));
            o.addProperty("url", str(a, "url"));
            o.addProperty("link_target", str(a, "url"));
            items.add(o);
        }
        s.add("items", items);
        return s;
    }

    private static JsonObject canvasSection(State st) {
        JsonObject s = section("ContentGroupSectionCanvases", "Events", null, null, null);
        s.addProperty("height", 400);
        JsonArray items = new JsonArray();
        for (JsonObject c : st.canvases) {
            if ("MOBILE_MODAL".equals(str(c, "type"))) continue;
            JsonObject canvas = typed("AppCanvas");
            canvas.addProperty("url", str(c, "url"));
            JsonObject item = typed("ContentGroupItemCanvas");
            item.add("canvas", canvas);
            items.add(item);
        }
        s.add("items", items);
        return s;
    }

    /** The signed-in user's upcoming bookings (own or invited) at this location; none when signed out. */
    private static JsonObject bookings(State st, int locationId, JsonObject user) {
        if (user == null) return null;
        int uid = user.get("user_id").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        JsonArray items = new JsonArray();
        for (JsonObject b : st.bookings) {
            JsonObject ws = st.workspace(num(b, "ws_id", -1));
            if (ws == null || num(ws, "location_id", -1) != locationId) continue;
            if (num(b, "status", Bookings.ACTIVE) == Bookings.CANCELLED) continue;
            if (b.get("check_out").getAsLong() < now) continue;
            boolean invited = false;
            if (b.has("participants")) for (JsonElement p : b.getAsJsonArray("participants")) invited |= p.getAsJsonPrimitive().isNumber() && p.getAsInt() == uid;
            if (num(b, "user_id", -1) != uid && !invited) continue;
            JsonObject item = typed("ContentGroupItemBooking");
            item.add("booking", booking(st, b, ws));
            items.add(item);
        }
        if (items.size() == 0) return null;
        JsonObject s = section("ContentGroupSectionBookings", "Your bookings", null, "bookings/room/future", "See all");
        s.add("items", items);
        return s;
    }

    private static JsonObject booking(State st, JsonObject b, JsonObject ws) {
        JsonObject o = typed("Booking");
        o.addProperty("booking_id", String.valueOf(b.get("booking_id").getAsInt()));
        o.addProperty("title", str(b, "title"));
        o.addProperty("body", str(b, "body"));
        o.addProperty("check_in_timestamp", b.get("check_in").getAsLong());
        o.addProperty("check_out_timestamp", b.get("check_out").getAsLong());
        JsonObject res = typed("Resource");
        res.addProperty("booked_as", str(ws, "booked_as").toUpperCase());
        res.addProperty("resource_id", String.valueOf(ws.get("ws_id").getAsInt()));
        res.addProperty("title", str(ws, "title"));
        JsonObject pic = typed("Picture");
        pic.addProperty("large", State.image("ws-" + str(ws, "image")));
        res.add("picture", pic);
        res.addProperty("maximum_booking", ws.get("maximum_booking").getAsDouble());
        o.add("resource", res);
        JsonObject owner = typed("User");
        owner.addProperty("user_id", String.valueOf(num(b, "user_id", -1)));
        o.add("user", owner);
        JsonObject cost = typed("BookingCost");
        JsonObject listed = Bookings.bookingJson(st, b, null);
        cost.addProperty("total_amount", listed.get("total").getAsDouble());
        cost.addProperty("tax_rate", Bookings.TAX_PERCENT);
        o.add("cost", cost);
        JsonArray usage = new JsonArray();
        JsonObject plan = b.has("plan_id") ? st.plan(b.get("plan_id").getAsInt()) : null;
        if (plan != null) {
            JsonObject pu = typed("BookingPlanUsage");
            JsonObject pl = typed("Plan");
            pl.addProperty("plan_id", String.valueOf(plan.get("plan_id").getAsInt()));
            pl.addProperty("name", str(plan, "name"));
            pl.addProperty("unit", str(plan, "unit"));
            pl.addProperty("credit", str(plan, "credit"));
            pu.add("plan", pl);
            pu.addProperty("type", "MEMBER");
            pu.addProperty("credit_used", (b.get("check_out").getAsLong() - b.get("check_in").getAsLong()) / 86400.0);
            usage.add(pu);
        }
        o.add("plan_usage", usage);
        JsonArray meetings = new JsonArray();
        if (listed.get("online_meeting").isJsonObject()) {
            JsonObject m = typed("OnlineMeeting");
            for (java.util.Map.Entry<String, JsonElement> e : listed.getAsJsonObject("online_meeting").entrySet()) m.add(e.getKey(), e.getValue());
            meetings.add(m);
        }
        o.add("online_meeting", meetings);
        JsonArray invitees = new JsonArray();
        if (b.has("participants")) {
            for (JsonElement p : b.getAsJsonArray("participants")) {
                if (!p.getAsJsonPrimitive().isNumber()) continue; // a guest invited by e-mail
                JsonObject pu = st.userById(p.getAsInt());
                if (pu == null) continue;
                JsonObject inv = typed("BookingInvitee");
                int rsvp = Bookings.rsvpOf(b, p.getAsInt());
                inv.addProperty("status", rsvp == 2 ? "ATTENDING" : rsvp == 3 ? "NOT_ATTENDING" : rsvp == 4 ? "MAYBE" : "PENDING");
                JsonObject iu = typed("User");
                iu.addProperty("user_id", String.valueOf(p.getAsInt()));
                iu.addProperty("name", str(pu, "name"));
                iu.addProperty("surname", str(pu, "surname"));
                iu.addProperty("email", str(pu, "email"));
                JsonObject ipic = typed("Picture");
                ipic.addProperty("thumb_2x", State.userImage(pu));
                iu.add("picture", ipic);
                inv.add("user", iu);
                invitees.add(inv);
            }
        }
        o.add("invitees", invitees);
        return o;
    }

    /** The next free hour of each bookable room at the location, inside its opening hours. */
    private static JsonObject availability(State st, int locationId) {
        JsonObject loc = st.location(locationId);
        ZoneId zone = ZoneId.of(str(loc, "timezone").isEmpty() ? "UTC" : str(loc, "timezone"));
        JsonArray items = new JsonArray();
        for (JsonObject ws : st.workspaces) {
            if (num(ws, "location_id", -1) != locationId || !"room".equals(str(ws, "booked_as"))) continue;
            long[] slot = nextFreeHour(st, loc, ws, zone);
            if (slot == null) continue;
            JsonObject res = typed("Resource");
            res.add("booking_group_id", JsonNull.INSTANCE);
            res.addProperty("resource_id", String.valueOf(ws.get("ws_id").getAsInt()));
            res.addProperty("title", str(ws, "title"));
            JsonObject pic = typed("Picture");
            String img = State.image("ws-" + str(ws, "image"));
            for (String k : new String[]{"xlarge", "large", "xlarge_2x", "thumb"}) pic.addProperty(k, img);
            res.add("picture", pic);
            res.addProperty("minimum_booking", ws.get("minimum_booking").getAsDouble());
            res.addProperty("maximum_booking", ws.get("maximum_booking").getAsDouble());
            res.addProperty("fullday_booking", ws.get("24hour_booking").getAsBoolean());
            res.addProperty("max_future_days", num(ws, "max_future_days", 30));
            res.addProperty("capacity", num(ws, "capacity", 1));
            res.addProperty("description", str(ws, "description"));
            JsonObject av = typed("Availability");
            av.addProperty("start", slot[0]);
            av.addProperty("end", slot[1]);
            JsonObject item = typed("ContentGroupItemAvailability");
            item.add("resource", res);
            item.add("availability", av);
            items.add(item);
        }
        JsonObject s = section("ContentGroupSectionAvailability", "Available now", null, null, null);
        s.add("items", items);
        return s;
    }

    private static long[] nextFreeHour(State st, JsonObject loc, JsonObject ws, ZoneId zone) {
        ZonedDateTime t = Instant.ofEpochSecond(System.currentTimeMillis() / 1000).atZone(zone)
                .withMinute(0).withSecond(0).withNano(0).plusHours(1);
        for (int step = 0; step < 24 * 14; step++, t = t.plusHours(1)) {
            int[] hours = openingMinutes(loc, t.toLocalDate());
            int minute = t.getHour() * 60;
            if (hours == null || minute < hours[0] || minute + 60 > hours[1]) continue;
            long start = t.toEpochSecond();
            long end = start + 3600;
            if (Bookings.freeUnits(st, ws, start, end, null) > 0) return new long[]{start, end};
        }
        return null;
    }

    /**
     * Opening and closing minute of the location on that date, or null when closed. "weekday" counts Monday 1 to
     * Sunday 7, which OperationHourDeserializer turns into Calendar days by adding 1 (and 8 into SUNDAY).
     */
    static int[] openingMinutes(JsonObject loc, LocalDate date) {
        int weekday = date.getDayOfWeek().getValue();
        for (JsonElement e : loc.getAsJsonArray("hours")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("weekday").getAsInt() != weekday) continue;
            if (num(h, "open", 0) != 1) return null;
            int close = minutes(str(h, "close_time"));
            return new int[]{minutes(str(h, "open_time")), close == 0 ? 24 * 60 : close};
        }
        return null;
    }

    /** "8:30 PM" -> 1230, "12:00 AM" -> 0. */
    static int minutes(String time) {
        String[] parts = time.trim().split(" ");
        String[] hm = parts[0].split(":");
        int h = Integer.parseInt(hm[0]) % 12;
        int m = Integer.parseInt(hm[1]);
        if (parts.length > 1 && parts[1].equalsIgnoreCase("PM")) h += 12;
        return h * 60 + m;
    }
}
