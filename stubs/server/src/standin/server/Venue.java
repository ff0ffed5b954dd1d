/*
 * The remaining venue-side endpoints of the stand-in backend (stubs/server): the member's timeline, venue search
 * and membership list (this venue and the other venues of its network), the venue network (none while is_network
 * is 0), issue reports, beacons and floor plans of the workspaces (the seed's plans with the beacons placed on them; beacons added from the app are
 * kept), and the debug logger.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

final class Venue {
    private Venue() {
    }

    static void register(StandInServer s) {
        State st = s.state;

        s.route("GET", "members/mobile/timeline", r -> {
            JsonObject me = r.signedIn();
            int memberId = r.intParam("member_id", State.memberId(me));
            JsonObject who = st.userByMemberId(memberId);
            if (who == null || (who != me && !isAdmin(me))) throw new ApiError(403, "Forbidden", "That is another member's timeline.");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject inv : st.invoices) {
                if (num(inv, "member_id", -1) != memberId) continue;
                JsonObject o = item("invoice", "Invoice " + str(inv, "number"), inv.get("created_timestamp").getAsLong());
                o.addProperty("invoice_id", Integer.parseInt(str(inv, "invoice_id")));
                o.addProperty("paid_timestamp", num(inv, "paid_timestamp", 0));
                o.addProperty("total", inv.get("total").getAsDouble());
                o.addProperty("currency", str(st.venue, "currency"));
                o.addProperty("currency_symbol", str(st.venue, "currency_symbol"));
                items.add(o);
            }
            int uid = who.get("user_id").getAsInt();
            for (JsonObject c : st.checkins) {
                if (num(c, "user_id", -1) != uid) continue;
                JsonObject loc = st.location(num(c, "location_id", -1));
                JsonObject o = item("checkin", "Checked in", c.get("check_in_timestamp").getAsLong());
                o.addProperty("location_name", loc == null ? "" : str(loc, "name"));
                items.add(o);
            }
            for (JsonObject b : st.bookings) {
                if (num(b, "user_id", -1) != uid || num(b, "status", Bookings.ACTIVE) == Bookings.CANCELLED) continue;
                JsonObject ws = st.workspace(num(b, "ws_id", -1));
                String title = str(b, "title").isEmpty() ? (ws == null ? "Booking" : str(ws, "title")) : str(b, "title");
                JsonObject o = item("booking", title, b.has("created") ? b.get("created").getAsLong() : b.get("check_in").getAsLong());
                o.addProperty("booking_id", b.get("booking_id").getAsInt());
                o.addProperty("checkin", b.get("check_in").getAsLong());
                o.addProperty("checkout", b.get("check_out").getAsLong());
                items.add(o);
            }
            for (JsonObject i : st.issues) {
                if (num(i, "user_id", -1) != uid) continue;
                JsonObject o = item("issue", str(i, "category1") + ": " + str(i, "category2"), i.get("created").getAsLong());
                JsonObject ws = st.workspace(num(i, "ws_id", -1));
                o.addProperty("ws_id", num(i, "ws_id", -1));
                o.addProperty("ws_title", ws == null ? null : str(ws, "title"));
                items.add(o);
            }
            JsonObject welcome = item("systemMessage", "Welcome to " + str(st.venue, "name"), st.startedAt - 30 * 86400L);
            welcome.addProperty("message", "Your membership is active. Book rooms and desks from the app.");
            items.add(welcome);
            items.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
            JsonArray arr = new JsonArray();
            for (JsonObject o : items) arr.add(o);
            JsonObject o = new JsonObject();
            o.add("timeline", arr);
            return o;
        });

        // ------------------------------------------------------------ venue lists (this venue and its network's)
        s.route("GET", "members/memberships", r -> {
            JsonObject u = st.userByEmail(r.param("email", ""));
            JsonArray venues = new JsonArray();
            if (u != null && State.member(u) != null && num(State.member(u), "status", 0) != 3) venues.add(venueListItem(st));
            for (JsonObject nv : st.networkVenues) {
                if (u != null && nv.getAsJsonArray("member_user_ids").contains(u.get("user_id"))) venues.add(networkVenueListItem(nv));
            }
            JsonObject o = new JsonObject();
            o.add("venues", venues);
            return o;
        });
        s.route("GET", "venues", r -> {
            String search = r.param("search_strict", r.param("search", "")).toLowerCase();
            JsonArray arr = new JsonArray();
            if (!search.isEmpty() && str(st.venue, "name").toLowerCase().contains(search)) arr.add(venueListItem(st));
            for (JsonObject nv : st.networkVenues) {
                if (!search.isEmpty() && str(nv, "name").toLowerCase().contains(search)) arr.add(networkVenueListItem(nv));
            }
            return arr;
        });
        // A network venue (membership.app_config.is_network 1) forms a network with the seed's network_venues.
        s.route("GET", "networks/venue", r -> {
            if (num(st.venue.getAsJsonObject("membership").getAsJsonObject("app_config"), "is_network", 0) != 1) {
                throw new ApiError(404, "Not a network", str(st.venue, "name") + " is not part of a network.");
            }
            JsonObject venue = st.venueJson(Api.Scopes.of(r));
            JsonArray locations = new JsonArray();
            for (JsonObject l : st.locations) locations.add(st.locationJson(l, Api.Scopes.of(r)));
            venue.add("locations", locations);
            JsonArray venues = new JsonArray();
            venues.add(venue);
            for (JsonObject nv : st.networkVenues) venues.add(networkVenueListItem(nv));
            JsonObject network = new JsonObject();
            network.addProperty("network_id", 1);
            network.addProperty("name", str(st.venue, "name"));
            network.add("venues", venues);
            JsonObject o = new JsonObject();
            o.add("network", network);
            return o;
        });

        // ------------------------------------------------------------ issues
        s.route("POST", "venues/issues/create", r -> {
            JsonObject me = r.signedIn();
            JsonObject issue = new JsonObject();
            issue.addProperty("issue_id", st.newId());
            issue.addProperty("user_id", me.get("user_id").getAsInt());
            for (String k : new String[]{"location_id", "category1", "category2", "notes", "ws_id"}) {
                if (r.param(k) != null) issue.addProperty(k, r.param(k));
            }
            if (r.parts.containsKey("image")) {
                Assets.upload("issue-" + issue.get("issue_id").getAsInt(), r.parts.get("image"));
                issue.addProperty("image", "issue-" + issue.get("issue_id").getAsInt());
            }
            issue.addProperty("created", System.currentTimeMillis() / 1000);
            st.issues.add(issue);
            System.out.println("[stand-in] issue reported: " + issue);
            return issue;
        });

        // ------------------------------------------------------------ beacons and floor plans
        s.route("GET", "workspaces/beacons/next", r -> {
            r.signedIn();
            int minor = 1;
            for (JsonObject b : st.beacons) minor = Math.max(minor, num(b, "minor", 0) + 1);
            JsonObject o = new JsonObject();
            o.addProperty("uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");
            o.addProperty("major", st.venueId() % 65536);
            o.addProperty("minor", minor);
            o.addProperty("name", "HW-" + minor);
            return o;
        });
        s.route("POST", "workspaces/beacons/add", r -> {
            requireAdmin(r);
            JsonObject b = new JsonObject();
            b.addProperty("beacon_id", st.newId());
            for (String k : new String[]{"ws_id", "uuid", "description", "major", "minor", "beacon_range", "floorplan_id", "location_x", "location_y"}) {
                if (r.param(k) != null) b.addProperty(k, r.param(k));
            }
            st.beacons.add(b);
            return b;
        });
        s.route("POST", "workspaces/beacons/update", r -> {
            requireAdmin(r);
            JsonObject b = beacon(st, r);
            for (String k : new String[]{"ws_id", "uuid", "description", "major", "minor", "beacon_range", "mac_address", "floorplan_id", "location_x", "location_y"}) {
                if (r.param(k) != null) b.addProperty(k, r.param(k));
            }
            return b;
        });
        s.route("POST", "workspaces/beacons/delete", r -> {
            requireAdmin(r);
            st.beacons.remove(beacon(st, r));
            return new JsonPrimitive(true);
        });
        s.route("GET", "venues/floorplans/get", r -> {
            r.signedIn();
            JsonObject o = new JsonObject();
            o.add("floorplans", floorplansOf(st, r.intParam("location_id", -1)));
            return o;
        });

        // ------------------------------------------------------------ debug logger (homepage/data/LoggerApi.kt)
        s.route("POST", "logger", r -> {
            System.out.println("[stand-in] app log: " + r.params);
            return new JsonPrimitive(true);
        });
    }

    /** The location's floor plans, each with the beacons placed on it (their floorplan_id, location_x/y). */
    private static JsonArray floorplansOf(State st, int locationId) {
        JsonArray arr = new JsonArray();
        for (JsonObject f : st.floorplans) {
            if (num(f, "location_id", -1) != locationId) continue;
            JsonObject o = f.deepCopy();
            JsonArray placed = new JsonArray();
            for (JsonObject b : st.beacons) if (num(b, "floorplan_id", -1) == num(f, "floorplan_id", -2)) placed.add(b);
            o.add("beacons", placed);
            arr.add(o);
        }
        return arr;
    }

    private static boolean isAdmin(JsonObject u) {
        return u.has("venue_admin") && u.get("venue_admin").getAsBoolean();
    }

    private static void requireAdmin(Req r) {
        if (!isAdmin(r.signedIn())) throw new ApiError(403, "Forbidden", "Only the venue's admins manage beacons.");
    }

    private static JsonObject beacon(State st, Req r) {
        for (JsonObject b : st.beacons) if (num(b, "beacon_id", -1) == r.intParam("beacon_id", -2)) return b;
        throw new ApiError(404, "Not Found", "No beacon " + r.param("beacon_id") + ".");
    }

    private static JsonObject item(String type, String title, long timestamp) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", title);
        o.addProperty("timestamp", timestamp);
        return o;
    }

    /** Another venue of the network, as VenueListItem and (in networks/venue/) Venue with its VenueLocations read it. */
    private static JsonObject networkVenueListItem(JsonObject nv) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"venue_id", "name", "logo", "locations"}) v.add(k, nv.get(k));
        return v;
    }

    private static JsonObject venueListItem(State st) {
        JsonObject v = new JsonObject();
        v.addProperty("venue_id", st.venueId());
        v.addProperty("name", str(st.venue, "name"));
        v.addProperty("logo", str(st.venue, "logo"));
        JsonArray locations = new JsonArray();
        for (JsonObject l : st.locations) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"location_id", "name", "city", "country"}) o.add(k, l.get(k));
            locations.add(o);
        }
        v.add("locations", locations);
        return v;
    }
}
