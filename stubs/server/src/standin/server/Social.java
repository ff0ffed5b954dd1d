/*
 * The stand-in social sign-in services (stubs/server): Facebook's login dialog and graph host, which the stand-in
 * Facebook SDK (stubs/libs/com/facebook) calls, and the Google accounts that a device's Google sign-in hands to the
 * app (StandInServer.googleSignIn). Each gives an account an id once (State.socialAccount); auth/mobile/social
 * accepts a sign-in only with an id its provider gave that email. LinkedIn's page is in WebForms.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static standin.server.State.str;

final class Social {
    /** Provider ids, as the app sends them in provider_id. */
    static final int FACEBOOK = 1, LINKEDIN = 2, GOOGLE = 3;
    /** The password of every seed member's account at the stand-in Facebook. */
    static final String FACEBOOK_PASSWORD = "facebook-pass";

    private Social() {
    }

    static void register(StandInServer s) {
        State st = s.state;
        Map<String, String> facebookTokens = new HashMap<>();
        // The login dialog: a seed member's email and the Facebook password give an access token for the account.
        s.rawRoute("POST", "v3.2/dialog/oauth", r -> {
            synchronized (st) {
                JsonObject u = st.userByEmail(r.param("email", ""));
                if (u == null || !FACEBOOK_PASSWORD.equals(r.param("password"))) {
                    return error("The email or password you entered is incorrect.");
                }
                String token = "fb-" + st.newToken();
                facebookTokens.put(token, str(u, "email"));
                JsonObject o = new JsonObject();
                o.addProperty("access_token", token);
                return o;
            }
        });
        // The graph host's "me": the token's account, with the fields the app asks for.
        s.rawRoute("GET", "v3.2/me", r -> {
            synchronized (st) {
                String email = facebookTokens.get(r.param("access_token", ""));
                if (email == null) return error("Invalid OAuth access token.");
                JsonObject u = st.userByEmail(email);
                JsonObject o = new JsonObject();
                o.addProperty("id", st.socialAccount(FACEBOOK, email));
                o.addProperty("email", email);
                o.addProperty("first_name", str(u, "name"));
                o.addProperty("last_name", str(u, "surname"));
                JsonObject place = new JsonObject();
                place.addProperty("city", str(u, "city"));
                place.addProperty("country", str(u, "country"));
                JsonObject location = new JsonObject();
                location.add("location", place);
                o.add("location", location);
                return o;
            }
        });
    }

    /** The Google account of the email, as Google's sign-in hands it to the app (GoogleSignInAccount's JSON form). */
    static JsonObject googleAccount(State st, String email, String givenName, String familyName) {
        JsonObject o = new JsonObject();
        o.addProperty("id", st.socialAccount(GOOGLE, email));
        o.addProperty("email", email);
        o.addProperty("givenName", givenName);
        o.addProperty("familyName", familyName);
        o.addProperty("displayName", givenName + " " + familyName);
        o.addProperty("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        o.addProperty("obfuscatedIdentifier", st.newToken());
        JsonArray scopes = new JsonArray();
        scopes.add("email");
        scopes.add("profile");
        o.add("grantedScopes", scopes);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        e.addProperty("type", "OAuthException");
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }
}
