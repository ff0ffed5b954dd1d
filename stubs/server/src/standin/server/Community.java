/*
 * Presence, check-in, chat and directory endpoints of the stand-in backend (stubs/server), as user/UserAPI.kt,
 * beacons/service/PresenceApi.java, connect/data/ConnectAPI.kt and the Volley member search call them. Where a
 * member is comes from their open check-in or their last presence report (a Wi-Fi name of a location, or a GPS
 * fix inside its radius); the device stand-ins send those reports.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

/**
 * Registers handlers on the given server that all share its one State, so a check-in, presence
 * report or message stored through one route shows up in the others. whereIs links presence to the
 * directory, connect and whereami answers: an open check-in at any location comes first, then a
 * presence report under 7200 seconds old, matched by a known beacon, then by Wi-Fi name or GPS
 * distance per location. Opening a conversation sets the caller's received messages to status 1,
 * which lowers the counts from messages/unread and messages/history.
 */
final class Community {
    private Community() {
    }

    static void register(StandInServer s) {
        State st = s.state;

        // ------------------------------------------------------------ check-ins
        s.route("POST", "members/checkin/create", r -> {
            JsonObject me = r.signedIn();
            int locationId = location(st, r).get("location_id").getAsInt();
            if (openCheckin(st, me, locationId) == null) {
                for (JsonObject c : st.checkins) {
                    if (num(c, "user_id", -1) == me.get("user_id").getAsInt() && c.get("check_out_timestamp").getAsLong() == 0) {
                        c.addProperty("check_out_timestamp", now()); // one place at a time
                    }
                }
                JsonObject c = new JsonObject();
                c.addProperty("checkin_id", st.newId());
                c.addProperty("user_id", me.get("user_id").getAsInt());
                c.addProperty("location_id", locationId);
                c.addProperty("check_in_timestamp", now());
                c.addProperty("check_out_timestamp", 0);
                st.checkins.add(c);
            }
            return checkIn(locationId, true, "Checked in.");
        });
        s.route("POST", "members/checkin/cancel", r -> {
            JsonObject me = r.signedIn();
            int locationId = location(st, r).get("location_id").getAsInt();
            JsonObject c = openCheckin(st, me, locationId);
            if (c != null) c.addProperty("check_out_timestamp", now());
            return checkIn(locationId, false, c == null ? "You were not checked in." : "Checked out.");
        });
        s.route("GET", "members/checkin/status", r -> {
            JsonObject me = r.signedIn();
            int locationId = location(st, r).get("location_id").getAsInt();
            return checkIn(locationId, openCheckin(st, me, locationId) != null, null);
        });
        s.route("POST", "members/checkin/validate", r -> {
            JsonObject me = r.signedIn();
            JsonObject loc = location(st, r);
            JsonObject o = new JsonObject();
            JsonObject plan = null;
            for (JsonObject mp : st.plansOfMember(State.memberId(me))) {
                JsonObject p = st.plan(mp.get("plan_id").getAsInt());
                if (p != null && "desk".equals(str(p, "workspace_type"))) {
                    plan = new JsonObject();
                    plan.addProperty("credit", str(p, "credit"));
                    JsonObject usage = new JsonObject();
                    usage.addProperty("used", num(mp, "used", 0));
                    plan.add("usage", usage);
                    break;
                }
            }
            o.add("plan", plan == null ? JsonNull.INSTANCE : plan);
            if (plan == null) {
                // Without a plan a check-in is charged the day price of the location's cheapest desk.
                double price = -1;
                for (JsonObject ws : st.workspaces) {
                    if (num(ws, "location_id", -1) != loc.get("location_id").getAsInt() || !"desk".equals(str(ws, "booked_as"))) continue;
                    double day = ws.get("price_day").getAsDouble();
                    if (price < 0 || day < price) price = day;
                }
                JsonObject invoice = new JsonObject();
                invoice.addProperty("total", Math.max(price, 0));
                o.add("invoice", invoice);
            } else {
                o.add("invoice", JsonNull.INSTANCE);
            }
            return o;
        });
        s.route("GET", "members/venueCheckins/get", r -> {
            r.signedIn();
            int userId = r.intParam("user_id", -1);
            boolean openOnly = r.param("open") != null;
            JsonArray arr = new JsonArray();
            for (JsonObject c : st.checkins) {
                if (userId > 0 && num(c, "user_id", -1) != userId) continue;
                if (openOnly && c.get("check_out_timestamp").getAsLong() != 0) continue;
                arr.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("checkins", arr);
            return o;
        });

        // ------------------------------------------------------------ presence
        s.route("POST", "presence/store", r -> {
            JsonObject me = r.signedIn();
            JsonObject report = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) report.addProperty(e.getKey(), e.getValue());
            report.addProperty("received", now());
            st.presenceReports.put(me.get("user_id").getAsInt(), report);
            return new com.google.gson.JsonPrimitive(true);
        });
        s.route("GET", "presence/whereami", r -> {
            JsonObject me = r.signedIn();
            JsonObject loc = whereIs(st, me);
            JsonObject o = new JsonObject();
            o.addProperty("in_venue", loc != null);
            o.addProperty("location_id", loc == null ? -1 : loc.get("location_id").getAsInt());
            return o;
        });

        // ------------------------------------------------------------ chat
        s.route("POST", "messages/create", r -> {
            JsonObject me = r.signedIn();
            int to = r.intParam("user_id", -1);
            JsonObject other = st.userById(to);
            if (other == null) throw new ApiError(404, "Not Found", "No user " + to + ".");
            JsonObject m = new JsonObject();
            m.addProperty("message_id", st.newId());
            m.addProperty("from_user_id", me.get("user_id").getAsInt());
            m.addProperty("to_user_id", to);
            m.addProperty("message", r.required("message"));
            m.addProperty("status", 0);
            m.addProperty("created", now());
            st.messages.add(m);
            JsonObject o = new JsonObject();
            o.add("message", messageJson(st, m));
            return o;
        });
        s.route("GET", "messages/conversation/{id}", r -> {
            JsonObject me = r.signedIn();
            int uid = me.get("user_id").getAsInt();
            int other = r.groupInt(0);
            JsonArray arr = new JsonArray();
            for (JsonObject m : st.messages) {
                int from = num(m, "from_user_id", -1);
                int to = num(m, "to_user_id", -1);
                if (!((from == uid && to == other) || (from == other && to == uid))) continue;
                if (to == uid) m.addProperty("status", 1); // read now
                arr.add(messageJson(st, m));
            }
            return arr;
        });
        s.route("GET", "messages/unread", r -> {
            JsonObject me = r.signedIn();
            int count = 0;
            for (JsonObject m : st.messages) {
                if (num(m, "to_user_id", -1) == me.get("user_id").getAsInt() && num(m, "status", 0) == 0) count++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", count);
            return o;
        });
        s.route("GET", "messages/history", r -> {
            JsonObject me = r.signedIn();
            int uid = me.get("user_id").getAsInt();
            Map<Integer, JsonObject> byPerson = new LinkedHashMap<>();
            for (JsonObject m : st.messages) {
                int from = num(m, "from_user_id", -1);
                int to = num(m, "to_user_id", -1);
                if (from != uid && to != uid) continue;
                int other = from == uid ? to : from;
                JsonObject otherUser = st.userById(other);
                JsonObject c = byPerson.get(other);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("name", otherUser == null ? "" : str(otherUser, "name") + " " + str(otherUser, "surname"));
                    c.addProperty("unread_messages_count", 0);
                    c.addProperty("from_user_id", other);
                    c.addProperty("image", otherUser == null ? "" : State.userImage(otherUser));
                    byPerson.put(other, c);
                }
                c.addProperty("last_message", str(m, "message"));
                c.addProperty("created", m.get("created").getAsLong());
                if (to == uid && num(m, "status", 0) == 0) {
                    c.addProperty("unread_messages_count", c.get("unread_messages_count").getAsInt() + 1);
                }
            }
            JsonObject o = new JsonObject();
            for (Map.Entry<Integer, JsonObject> e : byPerson.entrySet()) o.add(String.valueOf(e.getKey()), e.getValue());
            return o;
        });

        // ------------------------------------------------------------ directory and search
        s.route("GET", "members/directory/users", r -> {
            r.signedIn();
            List<String> locations = r.list("location_id");
            List<String> skills = r.list("skills");
            JsonArray arr = new JsonArray();
            for (JsonObject u : st.users) {
                JsonObject m = State.member(u);
                if (m == null || num(m, "status", 0) != 1 || num(m, "list_on_directory", 0) != 1) continue;
                JsonObject at = whereIs(st, u);
                if (!locations.isEmpty() && (at == null || !locations.contains(String.valueOf(at.get("location_id").getAsInt())))) continue;
                if (!skills.isEmpty() && !hasAnySkill(u, skills)) continue;
                arr.add(directoryMember(st, u));
            }
            JsonObject o = new JsonObject();
            o.add("members", arr);
            return o;
        });
        s.route("GET", "members", r -> {
            r.signedIn();
            String search = r.param("search", "").toLowerCase();
            int status = r.intParam("status", -1);
            JsonArray arr = new JsonArray();
            for (JsonObject u : st.users) {
                JsonObject m = State.member(u);
                if (m == null || (status > 0 && num(m, "status", 0) != status)) continue;
                String text = (str(u, "name") + " " + str(u, "surname") + " " + str(u, "email") + " " + str(u, "company")).toLowerCase();
                if (!search.isEmpty() && !text.contains(search)) continue;
                arr.add(st.userListItem(u));
            }
            return arr;
        });
        s.route("GET", "members/mobile/connect", r -> {
            JsonObject me = r.signedIn();
            int locationId = r.intParam("location_id", -1);
            JsonArray groups = new JsonArray();
            JsonObject actions = group("actions", "Community", null);
            JsonArray items = new JsonArray();
            items.add(actionItem("Member directory", "Find the people you work beside", "community/directory"));
            items.add(actionItem("Teams", "Companies in the building", "community/directory/teams"));
            items.add(actionItem("Messages", "Your conversations", "messages"));
            actions.add("items", items);
            groups.add(actions);
            JsonArray here = new JsonArray();
            for (JsonObject u : st.users) {
                if (u == me) continue;
                JsonObject m = State.member(u);
                if (m == null || num(m, "list_on_directory", 0) != 1) continue;
                JsonObject at = whereIs(st, u);
                if (at == null || at.get("location_id").getAsInt() != locationId) continue;
                JsonObject item = new JsonObject();
                item.addProperty("type", "member");
                item.add("member", directoryMember(st, u));
                item.addProperty("label_text", str(u, "company"));
                here.add(item);
            }
            if (here.size() > 0) {
                JsonObject g = group("profile-thumbnail", "Here today", null);
                g.add("items", here);
                groups.add(g);
            }
            JsonArray teams = new JsonArray();
            for (JsonObject t : st.teams) {
                if (num(t, "list_on_directory", 1) != 1) continue;
                JsonObject item = new JsonObject();
                item.addProperty("type", "organization");
                item.add("organization", st.teamJson(t, me));
                teams.add(item);
            }
            if (teams.size() > 0) {
                JsonObject g = group("profile-list", "Teams", "community/directory/teams");
                g.add("items", teams);
                groups.add(g);
            }
            JsonObject o = new JsonObject();
            o.add("groups", groups);
            return o;
        });

        // ------------------------------------------------------------ survey (the venue runs none)
        s.route("GET", "surveys/getQuestion", r -> {
            JsonObject me = r.signedIn();
            JsonObject o = new JsonObject();
            JsonObject survey = st.survey;
            for (JsonObject a : st.surveyAnswers) {
                if (survey != null && num(a, "user_id", -1) == me.get("user_id").getAsInt()
                        && str(a, "question_id").equals(survey.get("question_id").getAsString())) survey = null;
            }
            o.add("question", survey == null ? JsonNull.INSTANCE : survey);
            return o;
        });
        s.route("POST", "surveys/addAnswer", r -> {
            JsonObject me = r.signedIn();
            JsonObject answer = new com.google.gson.Gson().toJsonTree(r.params).getAsJsonObject();
            answer.addProperty("user_id", me.get("user_id").getAsInt());
            st.surveyAnswers.add(answer);
            return new com.google.gson.JsonPrimitive(true);
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject location(State st, Req r) {
        JsonObject loc = st.location(r.intParam("location_id", -1));
        if (loc == null) throw new ApiError(404, "Not Found", "No location " + r.param("location_id") + ".");
        return loc;
    }

    private static JsonObject openCheckin(State st, JsonObject user, int locationId) {
        for (JsonObject c : st.checkins) {
            if (num(c, "user_id", -1) == user.get("user_id").getAsInt() && num(c, "location_id", -1) == locationId
                    && c.get("check_out_timestamp").getAsLong() == 0) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject checkIn(int locationId, boolean checkedIn, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("location_id", locationId);
        o.addProperty("has_checkin", checkedIn);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    /** The location a member is at: an open check-in, else a presence report of the last 2 hours that matches one. */
    static JsonObject whereIs(State st, JsonObject user) {
        int uid = user.get("user_id").getAsInt();
        for (JsonObject c : st.checkins) {
            if (num(c, "user_id", -1) == uid && c.get("check_out_timestamp").getAsLong() == 0) return st.location(num(c, "location_id", -1));
        }
        JsonObject report = st.presenceReports.get(uid);
        if (report == null || now() - report.get("received").getAsLong() > 7200) return null;
        String wifi = str(report, "wifi_name");
        JsonObject byBeacon = beaconLocation(st, report);
        if (byBeacon != null) return byBeacon;
        for (JsonObject loc : st.locations) {
            for (JsonElement w : loc.getAsJsonObject("wifi_ip").getAsJsonArray("wifi")) {
                if (!wifi.isEmpty() && w.getAsString().equals(wifi)) return loc;
            }
            if (report.has("gps_latitude") && report.has("gps_longitude")) {
                double d = meters(report.get("gps_latitude").getAsDouble(), report.get("gps_longitude").getAsDouble(),
                        loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble());
                if (d <= num(loc, "geo_radius", 200)) return loc;
            }
        }
        return null;
    }

    /** The location of the workspace whose beacon (uuid, major, minor) a report's beacons[i] names, if any. */
    private static JsonObject beaconLocation(State st, JsonObject report) {
        for (Map.Entry<String, JsonElement> e : report.entrySet()) {
            if (!e.getKey().startsWith("beacons[")) continue;
            JsonObject heard = new com.google.gson.JsonParser().parse(e.getValue().getAsString()).getAsJsonObject();
            for (JsonObject b : st.beacons) {
                if (str(b, "uuid").equalsIgnoreCase(str(heard, "uuid")) && num(b, "major", -1) == num(heard, "major", -2)
                        && num(b, "minor", -1) == num(heard, "minor", -2)) {
                    JsonObject ws = st.workspace(num(b, "ws_id", -1));
                    if (ws != null) return st.location(num(ws, "location_id", -1));
                }
            }
        }
        return null;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double p = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lon2 - lon1) * p / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static boolean hasAnySkill(JsonObject u, List<String> skills) {
        if (!u.has("skills")) return false;
        for (JsonElement e : u.getAsJsonArray("skills")) {
            for (String s : skills) if (e.getAsString().equalsIgnoreCase(s)) return true;
        }
        return false;
    }

    /** A member as connect.directory.Member reads it (Gson, lower_case_with_underscores). */
    static JsonObject directoryMember(State st, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("member_id", State.memberId(u));
        o.addProperty("user_id", u.get("user_id").getAsInt());
        for (String k : new String[]{"name", "surname", "email", "profession", "company", "title"}) o.addProperty(k, str(u, k));
        o.addProperty("image", State.userImage(u));
        o.addProperty("status", String.valueOf(num(State.member(u), "status", 1)));
        o.addProperty("type", "member");
        JsonObject images = new JsonObject();
        for (String k : new String[]{"xlarge", "large", "xlarge_2x", "medium", "thumb"}) images.addProperty(k, State.userImage(u));
        o.add("images", images);
        JsonObject presence = new JsonObject();
        JsonObject at = whereIs(st, u);
        presence.addProperty("status", at == null ? "away" : "in");
        if (at != null) {
            JsonObject l = new JsonObject();
            l.addProperty("id", at.get("location_id").getAsInt());
            l.addProperty("name", str(at, "name"));
            presence.add("location", l);
        }
        o.add("presence", presence);
        return o;
    }

    private static JsonObject group(String type, String title, String linkTarget) {
        JsonObject g = new JsonObject();
        g.addProperty("type", type);
        g.addProperty("title", title);
        g.add("description", JsonNull.INSTANCE);
        g.addProperty("link_target", linkTarget);
        g.addProperty("link_text", linkTarget == null ? null : "See all");
        g.addProperty("pinned", false);
        return g;
    }

    private static JsonObject actionItem(String title, String description, String link) {
        JsonObject a = new JsonObject();
        a.addProperty("type", "link");
        a.addProperty("title", title);
        a.addProperty("description", description);
        a.add("image", JsonNull.INSTANCE);
        a.addProperty("link_target", link);
        return a;
    }

    private static JsonObject messageJson(State st, JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"message_id", "from_user_id", "to_user_id", "message", "status", "created"}) o.add(k, m.get(k));
        JsonObject from = st.userById(num(m, "from_user_id", -1));
        JsonObject to = st.userById(num(m, "to_user_id", -1));
        o.addProperty("sender_name", from == null ? "" : str(from, "name") + " " + str(from, "surname"));
        o.addProperty("receiver_name", to == null ? "" : str(to, "name") + " " + str(to, "surname"));
        o.addProperty("sender_title", from == null ? "" : str(from, "title"));
        return o;
    }
}
