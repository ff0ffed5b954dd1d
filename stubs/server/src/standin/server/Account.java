/*
 * Profile and settings endpoints of the signed-in user on the stand-in backend (stubs/server), as
 * api/APIAuthService, api/APIUserService and user/UserAPI.kt call them: profile fields, password change, photo,
 * notification settings, favourite workspaces, skill search. Changes are kept in the in-memory user record.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

final class Account {
    /** Notification types the settings screen shows (NotificationSettingItem ids), with their group and name. */
    private static final Object[][] NOTIFICATIONS = {
            {19, 1, "Booking confirmation"}, {20, 1, "Booking cancellation"}, {21, 1, "Booking change"},
            {23, 2, "Booking cancelled (push)"}, {24, 2, "Booking reminder (push)"}, {26, 2, "Check-in confirmation (push)"},
            {27, 2, "Check-in reminder (push)"}, {30, 2, "Comment on your post (push)"}, {32, 2, "Booking ending (push)"},
            {33, 2, "New post in the feed (push)"}};

    private static final String[] PROFILE_FIELDS = {"name", "surname", "city", "country", "phone", "company", "title", "bio", "dob",
            "timezone", "skype", "linkedin", "website", "education", "profession", "type_id"};

    private Account() {
    }

    static void register(StandInServer s) {
        State st = s.state;
        s.route("POST", "users/update", r -> {
            JsonObject me = r.signedIn();
            for (String k : PROFILE_FIELDS) {
                if (r.params.containsKey(k)) me.addProperty(k, r.param(k));
            }
            for (String k : new String[]{"newsletter", "email_verified", "mobile_verified"}) {
                if (r.params.containsKey(k)) me.addProperty(k, r.intParam(k, num(me, k, 0)));
            }
            if (r.json != null && r.json.has("skills") && r.json.get("skills").isJsonArray()) {
                me.add("skills", r.json.getAsJsonArray("skills"));
            } else if (!r.list("skills").isEmpty()) {
                JsonArray skills = new JsonArray();
                for (String k : r.list("skills")) skills.add(k);
                me.add("skills", skills);
            }
            return new JsonPrimitive(true);
        });
        s.route("POST", "users/password/change", r -> {
            JsonObject me = r.signedIn();
            if (!str(me, "password").equals(r.param("password", ""))) {
                // Not 402: the app ends the session on a 402 (ApiErrorDialogUtil); a 6xx shows the server's text.
                throw new ApiError(601, "Incorrect password", "The current password is wrong.");
            }
            me.addProperty("password", r.required("new_password"));
            return new JsonPrimitive(true);
        });
        s.route("POST", "users/picture/mobile", r -> {
            JsonObject me = r.signedIn();
            String file = r.required("file");
            Assets.upload("user-" + me.get("user_id").getAsInt(), Base64.getMimeDecoder().decode(file));
            String url = State.userImage(me);
            JsonObject images = new JsonObject();
            images.addProperty("xlarge", url);
            images.addProperty("large", url);
            images.addProperty("thumb", url);
            JsonObject o = new JsonObject();
            o.addProperty("picture_url", url);
            o.add("images", images);
            return o;
        });
        s.route("GET", "users/notifications/getSettings", r -> {
            JsonObject me = r.signedIn();
            JsonObject member = new JsonObject();
            for (Object[] n : NOTIFICATIONS) {
                JsonObject item = new JsonObject();
                item.addProperty("type_id", (Integer) n[0]);
                item.addProperty("group_id", (Integer) n[1]);
                item.addProperty("name", (String) n[2]);
                item.addProperty("status", notificationStatus(me, (Integer) n[0]));
                item.addProperty("hidden", 0);
                member.add(String.valueOf(n[0]), item);
            }
            JsonObject notifications = new JsonObject();
            notifications.add("member", member);
            JsonObject o = new JsonObject();
            o.add("notifications", notifications);
            return o;
        });
        s.route("POST", "users/notifications/set", r -> {
            JsonObject me = r.signedIn();
            int type = r.intParam("type_id", -1);
            boolean known = false;
            for (Object[] n : NOTIFICATIONS) known |= (Integer) n[0] == type;
            if (!known) throw new ApiError(404, "Not Found", "No notification type " + type + ".");
            if (!me.has("notifications")) me.add("notifications", new JsonObject());
            me.getAsJsonObject("notifications").addProperty(String.valueOf(type), r.intParam("status", 0) == 1 ? 1 : 0);
            return new JsonPrimitive(true);
        });
        s.route("*", "users/me", r -> {
            JsonObject me = r.signedIn();
            JsonObject o = st.userDetail(me, Api.Scopes.of(r));
            if (r.scope("favourites")) {
                JsonArray favs = new JsonArray();
                if (me.has("favourites")) {
                    for (JsonElement id : me.getAsJsonArray("favourites")) {
                        JsonObject ws = st.workspace(id.getAsInt());
                        if (ws != null) favs.add(st.workspaceJson(ws));
                    }
                }
                o.add("favourites", favs);
            }
            if (r.scope("verification")) {
                o.addProperty("message", num(me, "mobile_verified", 0) == 1 ? "Verified" : "Unauthorized");
            }
            return o;
        });
        s.route("POST", "users/favourites/add", r -> favourite(st, r, true));
        s.route("POST", "users/favourites/delete", r -> favourite(st, r, false));
        s.route("GET", "users/availableSkills", r -> {
            r.signedIn();
            String search = r.param("search", "").toLowerCase();
            Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (JsonObject u : st.users) {
                if (!u.has("skills")) continue;
                for (JsonElement e : u.getAsJsonArray("skills")) {
                    String skill = e.getAsString();
                    if (skill.toLowerCase().contains(search)) counts.merge(skill, 1, Integer::sum);
                }
            }
            JsonArray arr = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (arr.size() >= r.intParam("limit", 20)) break;
                JsonObject o = new JsonObject();
                o.addProperty("skill", e.getKey());
                o.addProperty("count", e.getValue());
                arr.add(o);
            }
            return arr;
        });
    }

    private static int notificationStatus(JsonObject user, int type) {
        if (!user.has("notifications")) return 1;
        return num(user.getAsJsonObject("notifications"), String.valueOf(type), 1);
    }

    private static JsonElement favourite(State st, Req r, boolean add) {
        JsonObject me = r.signedIn();
        int wsId = r.intParam("ws_id", -1);
        if (st.workspace(wsId) == null) throw new ApiError(404, "Not Found", "No workspace " + wsId + ".");
        JsonArray next = new JsonArray();
        if (me.has("favourites")) for (JsonElement e : me.getAsJsonArray("favourites")) if (e.getAsInt() != wsId) next.add(e);
        if (add) next.add(wsId);
        me.add("favourites", next);
        return new JsonPrimitive(true);
    }
}
