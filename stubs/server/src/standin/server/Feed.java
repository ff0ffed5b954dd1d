/*
 * Feed endpoints of the stand-in backend (stubs/server), as feed/FeedAPI.kt calls them: the venue's posts per
 * location, likes and comments, kept in the in-memory state. Posts come out in the shape FeedItemDeserializer
 * reads ({type:"post", post_id, message, liked, like_count, comment_count, pinned, attachments, author}), and the
 * venue's other feed cards (seed posts with a type of their own) in the shape of their items.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

final class Feed {
    private Feed() {
    }

    static void register(StandInServer s) {
        State st = s.state;
        s.route("GET", "feed/me", r -> {
            JsonObject me = r.signedIn();
            int locationId = r.intParam("location_id", -1);
            long before = r.param("created_lt") == null ? Long.MAX_VALUE : Long.parseLong(r.param("created_lt"));
            int limit = r.intParam("limit", 20);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : st.posts) {
                if (p.has("deleted") || p.get("created").getAsLong() >= before) continue;
                if (locationId > 0 && !inLocation(p, locationId)) continue;
                found.add(p);
            }
            found.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
            JsonArray arr = new JsonArray();
            for (JsonObject p : found.subList(0, Math.min(limit, found.size()))) arr.add(p.has("type") ? cardJson(p) : postJson(st, p, me));
            return arr;
        });
        s.route("GET", "feed/post/{id}", r -> postJson(st, post(st, r.groupInt(0)), r.signedIn()));
        s.route("GET", "feed/likes", r -> {
            r.signedIn();
            JsonArray users = new JsonArray();
            for (JsonElement id : post(st, r.intParam("post_id", -1)).getAsJsonArray("likes")) {
                JsonObject u = st.userById(id.getAsInt());
                if (u == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("user_id", u.get("user_id").getAsInt());
                o.addProperty("member_id", State.memberId(u));
                for (String k : new String[]{"name", "surname", "company", "title"}) o.addProperty(k, str(u, k));
                o.addProperty("xlarge_image", State.userImage(u));
                users.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("users", users);
            return o;
        });
        s.route("POST", "feed/like", r -> like(st, r, true));
        s.route("POST", "feed/unlike", r -> like(st, r, false));
        s.route("POST", "feed/create", r -> {
            JsonObject me = r.signedIn();
            String message = r.param("message", "");
            String photo = r.param("images[0][data]");
            if (message.trim().isEmpty() && photo == null) throw new ApiError(400, "Empty post", "Write a message or add a photo.");
            JsonObject p = new JsonObject();
            int id = st.newId();
            p.addProperty("post_id", id);
            p.addProperty("user_id", me.get("user_id").getAsInt());
            p.addProperty("message", message);
            p.addProperty("created", System.currentTimeMillis() / 1000);
            p.addProperty("pinned", 0);
            p.add("likes", new JsonArray());
            JsonArray locations = new JsonArray();
            for (String l : r.list("location_id")) locations.add(Integer.parseInt(l));
            if (locations.size() == 0) for (JsonObject l : st.locations) locations.add(l.get("location_id").getAsInt());
            p.add("location_ids", locations);
            if (photo != null && !photo.isEmpty()) {
                byte[] bytes = Base64.getMimeDecoder().decode(photo.replaceFirst("^data:[^,]*,", ""));
                Assets.upload("post-" + id, bytes);
                p.addProperty("image", "post-" + id);
                try {
                    BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
                    p.addProperty("image_width", picture.getWidth());
                    p.addProperty("image_height", picture.getHeight());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            st.posts.add(p);
            return postJson(st, p, me);
        });
        s.route("POST", "feed/delete", r -> {
            JsonObject me = r.signedIn();
            JsonObject p = post(st, r.intParam("post_id", -1));
            if (num(p, "user_id", -1) != me.get("user_id").getAsInt() && !isAdmin(me)) {
                throw new ApiError(403, "Forbidden", "You can only delete your own posts.");
            }
            p.addProperty("deleted", true);
            return deleted();
        });
        s.route("GET", "feed/comments", r -> {
            r.signedIn();
            int postId = post(st, r.intParam("post_id", -1)).get("post_id").getAsInt();
            long after = r.param("created_gt") == null ? Long.MIN_VALUE : Long.parseLong(r.param("created_gt"));
            long before = r.param("created_lt") == null || r.param("created_lt").equals("0") ? Long.MAX_VALUE : Long.parseLong(r.param("created_lt"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : st.comments) {
                long created = c.get("created").getAsLong();
                if (num(c, "post_id", -1) == postId && !c.has("deleted") && created > after && created < before) found.add(c);
            }
            found.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
            JsonArray arr = new JsonArray();
            for (JsonObject c : found.subList(0, Math.min(r.intParam("limit", 10), found.size()))) arr.add(commentJson(st, c));
            JsonObject o = new JsonObject();
            o.add("comments", arr);
            return o;
        });
        s.route("POST", "feed/commentCreate", r -> {
            JsonObject me = r.signedIn();
            JsonObject p = post(st, r.intParam("post_id", -1));
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", st.newId());
            c.addProperty("post_id", p.get("post_id").getAsInt());
            c.addProperty("user_id", me.get("user_id").getAsInt());
            c.addProperty("message", r.required("message"));
            c.addProperty("created", System.currentTimeMillis() / 1000);
            st.comments.add(c);
            JsonObject o = new JsonObject();
            o.add("comment", commentJson(st, c));
            return o;
        });
        s.route("POST", "feed/commentDelete", r -> {
            JsonObject me = r.signedIn();
            int id = r.intParam("comment_id", -1);
            for (JsonObject c : st.comments) {
                if (num(c, "comment_id", -1) != id || c.has("deleted")) continue;
                if (num(c, "user_id", -1) != me.get("user_id").getAsInt() && !isAdmin(me)) {
                    throw new ApiError(403, "Forbidden", "You can only delete your own comments.");
                }
                c.addProperty("deleted", true);
                return deleted();
            }
            throw new ApiError(404, "Not Found", "No comment " + id + ".");
        });
    }

    private static boolean isAdmin(JsonObject u) {
        return u.has("venue_admin") && u.get("venue_admin").getAsBoolean();
    }

    private static JsonObject deleted() {
        JsonObject o = new JsonObject();
        o.addProperty("deleted", true);
        return o;
    }

    private static boolean inLocation(JsonObject p, int locationId) {
        for (JsonElement e : p.getAsJsonArray("location_ids")) if (e.getAsInt() == locationId) return true;
        return false;
    }

    private static JsonObject post(State st, int id) {
        for (JsonObject p : st.posts) if (num(p, "post_id", -1) == id && !p.has("deleted")) return p;
        throw new ApiError(404, "Not Found", "No post " + id + ".");
    }

    private static JsonElement like(State st, Req r, boolean like) {
        JsonObject me = r.signedIn();
        JsonObject p = post(st, r.intParam("post_id", -1));
        int uid = me.get("user_id").getAsInt();
        JsonArray likes = p.getAsJsonArray("likes");
        JsonArray next = new JsonArray();
        for (JsonElement e : likes) if (e.getAsInt() != uid) next.add(e);
        if (like) next.add(uid);
        p.add("likes", next);
        JsonObject o = new JsonObject();
        o.addProperty("post_id", p.get("post_id").getAsInt());
        o.addProperty("liked", like ? 1 : 0);
        o.addProperty("like_count", next.size());
        return o;
    }

    static JsonObject person(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.get("user_id").getAsInt());
        o.addProperty("member_id", State.memberId(u));
        o.addProperty("memberId", State.memberId(u));
        o.addProperty("name", str(u, "name"));
        o.addProperty("surname", str(u, "surname"));
        o.addProperty("title", str(u, "title"));
        o.addProperty("company", str(u, "company"));
        JsonObject images = new JsonObject();
        images.addProperty("has_image", 1);
        for (String k : new String[]{"thumb", "circle", "large"}) images.addProperty(k, State.userImage(u));
        o.add("images", images);
        return o;
    }

    private static JsonObject postJson(State st, JsonObject p, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "post");
        o.addProperty("post_id", p.get("post_id").getAsInt());
        o.addProperty("created", p.get("created").getAsLong());
        o.addProperty("message", str(p, "message"));
        boolean liked = false;
        for (JsonElement e : p.getAsJsonArray("likes")) liked |= e.getAsInt() == me.get("user_id").getAsInt();
        o.addProperty("liked", liked ? 1 : 0);
        o.addProperty("like_count", p.getAsJsonArray("likes").size());
        int comments = 0;
        for (JsonObject c : st.comments) if (num(c, "post_id", -1) == p.get("post_id").getAsInt() && !c.has("deleted")) comments++;
        o.addProperty("comment_count", comments);
        o.addProperty("pinned", num(p, "pinned", 0));
        JsonArray attachments = new JsonArray();
        if (p.has("image")) {
            JsonObject a = new JsonObject();
            a.addProperty("type", "image");
            JsonObject img = new JsonObject();
            img.addProperty("url", State.image(str(p, "image")));
            img.addProperty("width", str(p, "image_width"));
            img.addProperty("height", str(p, "image_height"));
            a.add("image", img);
            a.addProperty("url", State.image(str(p, "image")));
            a.addProperty("width", num(p, "image_width", 0));
            a.addProperty("height", num(p, "image_height", 0));
            attachments.add(a);
        }
        o.add("attachments", attachments);
        JsonObject author = st.userById(num(p, "user_id", -1));
        if (author != null) o.add("author", person(author));
        JsonArray locations = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("location_ids")) {
            JsonObject l = st.location(e.getAsInt());
            if (l == null) continue;
            JsonObject lo = new JsonObject();
            lo.addProperty("location_id", l.get("location_id").getAsInt());
            lo.addProperty("name", str(l, "name"));
            locations.add(lo);
        }
        o.add("locations", locations);
        return o;
    }

    /**
     * A card of the venue's feed that is not a post ("learn-more" welcome, "explore", "profile"): its type, time and the
     * fields its item reads (image; the welcome card's zendesk_article_android and image_android).
     */
    private static JsonObject cardJson(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"type", "created", "image", "zendesk_article_android", "image_android"}) if (p.has(k)) o.add(k, p.get(k));
        return o;
    }

    private static JsonObject commentJson(State st, JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"comment_id", "post_id", "user_id", "message", "created"}) o.add(k, c.get(k));
        JsonObject u = st.userById(num(c, "user_id", -1));
        if (u != null) o.add("user", person(u));
        return o;
    }
}
