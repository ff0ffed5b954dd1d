/*
 * Team (organization) endpoints of the stand-in backend (stubs/server), as teams/TeamAPI.kt, api/APITeamService
 * and user/UserAPI.kt call them: team profile and directory, people and admins, invitations, logo, team plans.
 * Changes need a team admin. The two clients read two list shapes for people and plans (Volley an object with
 * "people"/"plans", Retrofit a bare array); the caller is told apart by Retrofit's X-App-Version header.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

/**
 * register adds each route to the server as a handler that reads the shared State's teams, users
 * and member plans and changes those records in place. team and adminTeam resolve org_id: an
 * unknown team gets 404, and adminTeam answers 403 when the signed-in user is not one of the
 * team's admins. Each entry in a team's people array is a {people_id, user_id, admin} object. An
 * invited e-mail that matches no user is first added as a pending user.
 */
final class Teams {
    private static final String[] EDITABLE = {"name", "profile", "address", "address2", "city", "postcode", "country", "tax_number",
            "website", "twitter", "industry", "hq_city"};

    private Teams() {
    }

    static void register(StandInServer s) {
        State st = s.state;

        s.route("GET", "organizations/get/{id}", r -> {
            JsonObject me = r.signedIn();
            JsonObject t = team(st, r.groupInt(0));
            JsonObject o = st.teamJson(t, me);
            JsonArray memberships = new JsonArray();
            JsonObject ms = new JsonObject();
            ms.addProperty("venue_id", st.venueId());
            ms.addProperty("list_on_directory", num(t, "list_on_directory", 1));
            memberships.add(ms);
            o.add("memberships", memberships);
            if (r.scope("people")) {
                JsonArray people = new JsonArray();
                for (JsonElement p : t.getAsJsonArray("people")) {
                    JsonObject u = st.userById(p.getAsJsonObject().get("user_id").getAsInt());
                    if (u != null) people.add(Community.directoryMember(st, u));
                }
                o.add("people", people);
            }
            return o;
        });
        s.route("GET", "organizations/directory", r -> {
            JsonObject me = r.signedIn();
            JsonArray arr = new JsonArray();
            for (JsonObject t : st.teams) if (num(t, "list_on_directory", 1) == 1) arr.add(st.teamJson(t, me));
            return arr;
        });
        s.route("GET", "organizations/availableSpecialties", r -> {
            r.signedIn();
            String search = r.param("search", "").toLowerCase();
            Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (JsonObject t : st.teams) {
                if (!t.has("specialties")) continue;
                for (JsonElement e : t.getAsJsonArray("specialties")) {
                    if (e.getAsString().toLowerCase().contains(search)) counts.merge(e.getAsString(), 1, Integer::sum);
                }
            }
            JsonArray arr = new JsonArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (arr.size() >= r.intParam("limit", 20)) break;
                JsonObject o = new JsonObject();
                o.addProperty("specialty", e.getKey());
                o.addProperty("count", e.getValue());
                arr.add(o);
            }
            return arr;
        });
        s.route("POST", "venues/organizations/update", r -> {
            JsonObject t = adminTeam(st, r);
            t.addProperty("list_on_directory", r.intParam("list_on_directory", num(t, "list_on_directory", 1)) == 1 ? 1 : 0);
            return new JsonPrimitive(true);
        });
        s.route("POST", "organizations/update", r -> {
            JsonObject t = adminTeam(st, r);
            for (String k : EDITABLE) if (r.params.containsKey(k)) t.addProperty(k, r.param(k));
            List<String> specialties = r.list("specialties");
            if (!specialties.isEmpty() || r.params.containsKey("specialties[0]")) {
                JsonArray arr = new JsonArray();
                for (String sp : specialties) arr.add(sp);
                t.add("specialties", arr);
            }
            return new JsonPrimitive(true);
        });
        s.route("POST", "venues/organizations/create", r -> {
            JsonObject me = r.signedIn();
            String name = r.required("name");
            JsonObject supervisor = me;
            if (r.param("supervisor_user_id") != null) supervisor = st.userById(r.intParam("supervisor_user_id", -1));
            else if (r.param("member_id") != null) supervisor = st.userByMemberId(r.intParam("member_id", -1));
            if (supervisor == null) supervisor = me;
            JsonObject t = new JsonObject();
            t.addProperty("org_id", st.newId());
            t.addProperty("name", name);
            for (String k : EDITABLE) if (!k.equals("name")) t.addProperty(k, "");
            t.addProperty("status", "1");
            t.addProperty("created", java.time.LocalDate.now().toString());
            t.addProperty("membership_status", "1");
            t.addProperty("payment_method_exempt", "0");
            t.addProperty("list_on_directory", 1);
            t.addProperty("logo", "");
            t.add("specialties", new JsonArray());
            JsonArray people = new JsonArray();
            people.add(person(st, supervisor, 1));
            t.add("people", people);
            st.teams.add(t);
            JsonObject o = new JsonObject();
            o.add("organization", st.teamJson(t, me));
            return o;
        });
        s.route("POST", "organizations/delete", r -> {
            st.teams.remove(adminTeam(st, r));
            return new JsonPrimitive(true);
        });
        s.route("POST", "organizations/upload/logo", r -> {
            JsonObject t = adminTeam(st, r);
            byte[] image = r.parts.get("file");
            if (image == null) image = Base64.getMimeDecoder().decode(r.required("file"));
            String name = "team-" + t.get("org_id").getAsInt() + "-" + System.currentTimeMillis();
            Assets.upload(name, image);
            t.addProperty("logo", State.image(name));
            JsonObject o = new JsonObject();
            o.addProperty("logo", State.image(name));
            return o;
        });
        s.route("GET", "organizations/people/organization", r -> {
            r.signedIn();
            JsonObject t = team(st, r.intParam("org_id", -1));
            JsonArray people = new JsonArray();
            for (JsonElement p : t.getAsJsonArray("people")) {
                JsonObject po = p.getAsJsonObject();
                JsonObject u = st.userById(po.get("user_id").getAsInt());
                if (u == null) continue;
                JsonObject o = st.userListItem(u);
                o.addProperty("people_id", peopleId(t, u));
                o.addProperty("org_id", t.get("org_id").getAsInt());
                o.addProperty("admin", num(po, "admin", 0));
                people.add(o);
            }
            if (r.retrofit) return people;
            JsonObject o = new JsonObject();
            o.add("people", people);
            return o;
        });
        s.route("POST", "organizations/people/invite", r -> {
            JsonObject t = adminTeam(st, r);
            List<String[]> invitees = new ArrayList<>();
            for (String email : r.list("emails")) invitees.add(new String[]{email, "", ""});
            for (int i = 0; r.param("users[" + i + "][email]") != null; i++) {
                invitees.add(new String[]{r.param("users[" + i + "][email]"), r.param("users[" + i + "][name]", ""), r.param("users[" + i + "][surname]", "")});
            }
            if (invitees.isEmpty()) throw new ApiError(400, "Bad Request", "Add at least one e-mail address.");
            for (String[] inv : invitees) {
                JsonObject u = st.userByEmail(inv[0]);
                if (u == null) u = invite(st, inv[0], inv[1], inv[2]);
                if (peopleId(t, u) < 0) t.getAsJsonArray("people").add(person(st, u, 0));
            }
            return new JsonPrimitive(true);
        });
        s.route("POST", "organizations/people/delete", r -> {
            JsonObject me = r.signedIn();
            int peopleId = r.intParam("people_id", -1);
            for (JsonObject t : st.teams) {
                JsonArray people = t.getAsJsonArray("people");
                for (int i = 0; i < people.size(); i++) {
                    JsonObject p = people.get(i).getAsJsonObject();
                    if (num(p, "people_id", peopleId(t, st.userById(p.get("user_id").getAsInt()))) != peopleId) continue;
                    boolean self = p.get("user_id").getAsInt() == me.get("user_id").getAsInt();
                    if (!self && !State.isTeamAdmin(t, me)) throw new ApiError(403, "Forbidden", "Only the team's admins can remove people.");
                    people.remove(i);
                    return new JsonPrimitive(true);
                }
            }
            throw new ApiError(404, "Not Found", "No team member " + peopleId + ".");
        });
        s.route("POST", "organizations/admins/add", r -> setAdmin(st, r, 1));
        s.route("POST", "organizations/admins/revoke", r -> setAdmin(st, r, 0));
        s.route("GET", "plans/organizations/get", r -> {
            r.signedIn();
            int orgId = team(st, r.intParam("org_id", -1)).get("org_id").getAsInt();
            JsonArray plans = new JsonArray();
            for (JsonObject mp : st.memberPlans) {
                if (num(mp, "org_id", -1) == orgId) {
                    JsonObject o = st.memberPlanJson(mp);
                    o.addProperty("org_id", orgId);
                    o.addProperty("op_id", num(mp, "mp_id", 0)); // a team's plan: MemberPlan reads org_id with op_id
                    plans.add(o);
                }
            }
            if (r.retrofit) return plans;
            JsonObject o = new JsonObject();
            o.add("plans", plans);
            return o;
        });
        s.route("POST", "plans/organizations/accept", r -> teamPlanStatus(st, r, 1));
        s.route("POST", "plans/organizations/decline", r -> teamPlanStatus(st, r, 3));
    }

    private static JsonObject team(State st, int orgId) {
        for (JsonObject t : st.teams) if (t.get("org_id").getAsInt() == orgId) return t;
        throw new ApiError(404, "Not Found", "No team " + orgId + ".");
    }

    private static JsonObject adminTeam(State st, Req r) {
        JsonObject me = r.signedIn();
        JsonObject t = team(st, r.intParam("org_id", -1));
        if (!State.isTeamAdmin(t, me)) throw new ApiError(403, "Forbidden", "Only the team's admins can do this.");
        return t;
    }

    /** A person's id in a team: stable per team and user. */
    private static int peopleId(JsonObject team, JsonObject user) {
        if (user == null) return -1;
        for (JsonElement p : team.getAsJsonArray("people")) {
            JsonObject po = p.getAsJsonObject();
            if (po.get("user_id").getAsInt() == user.get("user_id").getAsInt()) {
                return num(po, "people_id", team.get("org_id").getAsInt() * 1000 + user.get("user_id").getAsInt() % 1000);
            }
        }
        return -1;
    }

    private static JsonObject person(State st, JsonObject user, int admin) {
        JsonObject p = new JsonObject();
        p.addProperty("people_id", st.newId());
        p.addProperty("user_id", user.get("user_id").getAsInt());
        p.addProperty("admin", admin);
        return p;
    }

    /** A new member invited by e-mail: a pending user who sets a password with users/registration/complete/. */
    private static JsonObject invite(State st, String email, String name, String surname) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", st.newId());
        u.addProperty("email", email.trim());
        u.add("password", JsonNull.INSTANCE);
        u.addProperty("name", name);
        u.addProperty("surname", surname);
        u.addProperty("type_id", "2");
        u.addProperty("status", 2);
        u.addProperty("timezone", "Europe/Lisbon");
        u.add("skills", new JsonArray());
        JsonObject m = new JsonObject();
        m.addProperty("member_id", st.newId());
        m.addProperty("status", 2);
        m.addProperty("anonymous", 0);
        m.addProperty("list_on_directory", 0);
        m.addProperty("payment_method_exempt", 0);
        u.add("member", m);
        st.users.add(u);
        System.out.println("[stand-in] invitation e-mailed to " + email);
        return u;
    }

    private static JsonElement setAdmin(State st, Req r, int admin) {
        JsonObject t = adminTeam(st, r);
        int userId = r.intParam("user_id", -1);
        int admins = 0;
        JsonObject target = null;
        for (JsonElement p : t.getAsJsonArray("people")) {
            JsonObject po = p.getAsJsonObject();
            if (num(po, "admin", 0) == 1) admins++;
            if (po.get("user_id").getAsInt() == userId) target = po;
        }
        if (target == null) throw new ApiError(404, "Not Found", "That person is not in the team.");
        if (admin == 0 && num(target, "admin", 0) == 1 && admins == 1) throw new ApiError(409, "Last admin", "A team needs at least one admin.");
        target.addProperty("admin", admin);
        return new JsonPrimitive(true);
    }

    private static JsonElement teamPlanStatus(State st, Req r, int status) {
        JsonObject t = adminTeam(st, r);
        for (JsonObject mp : st.memberPlans) {
            if (num(mp, "org_id", -1) == t.get("org_id").getAsInt() && num(mp, "plan_id", -1) == r.intParam("plan_id", -2)) {
                mp.addProperty("status", status);
                return new JsonPrimitive(true);
            }
        }
        throw new ApiError(404, "Not Found", "No plan " + r.param("plan_id") + " for this team.");
    }
}
