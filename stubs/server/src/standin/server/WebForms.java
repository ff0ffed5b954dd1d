/*
 * Stand-ins for the web pages the app shows in its web views (stubs/server): the payment provider's hosted card
 * form (payments/webview/, SpreedlyWebViewActivity), the venue's SSO identity provider and the backend's SSO
 * reply page (LoginSsoActivity), and the backend's LinkedIn sign-in page (auth/web/social, OAuthLoginWebviewActivity).
 * Each is a plain HTML form; its reply page holds the result in a <pre> element and hands it to the app's
 * JavaScript interface the way the real pages do (Android.addPaymentMethodCallbackSuccess/Failure,
 * Android.loginAs; the SSO reply page is read by the app itself through ResponseViewer.showHTML); and the app's FAQ page.
 * The stand-in bank pays two fixed micro-deposits, 0.32 and 0.45, into an account added here.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

final class WebForms {
    static final String[] MICRO_DEPOSITS = {"0.32", "0.45"};

    private WebForms() {
    }

    static void register(StandInServer s) {
        State st = s.state;
        // The app's help page (the menu's FAQ, host faq.example).
        s.pageRoute("GET", "for-users-app-faqs", r -> page("FAQ", "<p>Answers to common questions about the app. Ask the venue's hosts anything else.</p>"));
        s.pageRoute("GET", "payments/webview", r -> page("Add " + r.param("type", "card").replace('_', ' '),
                "<form method=\"post\">" + hidden(r, "access_token", "member_id", "org_id", "pm_id", "venue_id", "type")
                        + fields(r.param("type", "card")) + "<button type=\"submit\">Save</button></form>"));
        s.pageRoute("POST", "payments/webview", r -> {
            JsonObject reply;
            String callback = "addPaymentMethodCallbackSuccess";
            try {
                synchronized (st) {
                    reply = addOrVerify(st, r);
                }
            } catch (ApiError e) {
                reply = new JsonObject();
                reply.addProperty("error", e.detail);
                callback = "addPaymentMethodCallbackFailure";
            }
            return result(reply, "Android." + callback + "(document.getElementById('result').textContent);");
        });

        // The SSO identity provider of the venue: its sign-in form posts the member's credentials; on success it
        // sends the browser on to the backend's SSO reply page with a one-time ticket.
        s.pageRoute("GET", "sso/login", r -> page("Sign in to " + str(st.venue, "name"),
                "<form method=\"post\"><input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                        + "<button type=\"submit\">Sign in</button></form>"));
        s.pageRoute("POST", "sso/login", r -> {
            synchronized (st) {
                JsonObject u = st.userByEmail(r.param("email", ""));
                if (u == null || u.get("password").isJsonNull() || !str(u, "password").equals(r.param("password"))) {
                    return page("Sign in to " + str(st.venue, "name"), "<p class=\"error\">Wrong email or password.</p>");
                }
                String ticket = st.newToken();
                st.resetCodes.put("sso:" + ticket, str(u, "email"));
                return new JsonPrimitive("Location: " + r.base + "/app-host.example/api/auth/sso/reply/?ticket=" + ticket);
            }
        });
        // The backend's SSO reply: the login answer as JSON in a <pre>, as auth/login/ gives it.
        s.pageRoute("GET", "auth/sso/reply", r -> {
            synchronized (st) {
                String email = st.resetCodes.remove("sso:" + r.param("ticket", ""));
                JsonObject reply;
                if (email == null) {
                    reply = StandInServer.envelope(401, "Unauthorized", StandInServer.message("The sign-in has expired; sign in again."));
                } else {
                    JsonObject u = st.userByEmail(email);
                    String token = st.newToken();
                    st.tokens.put(token, u.get("user_id").getAsInt());
                    JsonObject o = new JsonObject();
                    o.addProperty("access_token", token);
                    o.add("user_data", st.userData(u));
                    reply = StandInServer.envelope(200, "OK", o);
                }
                return result(reply, "");
            }
        });

        // The backend's web sign-in with LinkedIn (state = venue id:provider): the stand-in LinkedIn asks for the
        // member's LinkedIn email and password and the page hands the profile to the app (Android.loginAs).
        s.pageRoute("GET", "auth/web/social", r -> page("Sign in with LinkedIn",
                "<form method=\"post\">" + hidden(r, "state") + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                        + "<button type=\"submit\">Allow</button></form>"));
        s.pageRoute("POST", "auth/web/social", r -> {
            synchronized (st) {
                JsonObject u = st.userByEmail(r.param("email", ""));
                if (u == null || !r.param("state", "").endsWith(":linkedin") || !LINKEDIN_PASSWORD.equals(r.param("password"))) {
                    return page("Sign in with LinkedIn", "<p class=\"error\">LinkedIn did not sign you in.</p>");
                }
                JsonObject user = new JsonObject();
                user.addProperty("user_id", st.socialAccount(Social.LINKEDIN, str(u, "email")));
                for (String k : new String[]{"email", "name", "surname", "city", "country", "bio"}) user.addProperty(k, str(u, k));
                user.addProperty("image", r.base + "/files/user-" + u.get("user_id").getAsInt() + ".png");
                JsonObject info = new JsonObject();
                info.add("user", user);
                JsonObject o = new JsonObject();
                o.add("info", info);
                return result(o, "Android.loginAs(document.getElementById('result').textContent);");
            }
        });
    }

    /**
     * The pages of the canvas app "harbour-events" (seed canvases "events" and "rsvp"): the events page asks the app to
     * open the RSVP canvas for an event (Android.canvasCommand) or to open its Android app in the store
     * (Android.optixWebviewCallback "android_package"); the RSVP page asks the app to close it.
     */
    static {
        Assets.PAGE_BODIES.put("canvas-events", button("RSVP for Friday drinks", "Android.canvasCommand",
                "{\"command\":\"open\",\"payload\":{\"client_id\":\"harbour-events\",\"identifier\":\"rsvp\",\"context\":{\"event_id\":\"friday-drinks\"}}}")
                + button("Get the Harbour Events app", "Android.optixWebviewCallback", "{\"command\":\"android_package\",\"url\":\"com.harbourworks.events\"}"));
        Assets.PAGE_BODIES.put("canvas-rsvp", button("Done", "Android.optixWebviewCallback", "{\"command\":\"close\"}"));
    }

    private static String button(String label, String call, String json) {
        return "<button data-call=\"" + call + "\" data-json='" + json + "' onclick=\"" + call + "(this.dataset.json)\">" + escape(label) + "</button>";
    }

    /** The password of every seed member's account at the stand-in LinkedIn. */
    static final String LINKEDIN_PASSWORD = "linkedin-pass";

    private static JsonObject addOrVerify(State st, Req r) {
        JsonObject me = st.userForToken(r.param("access_token", ""));
        if (me == null) throw new ApiError(401, "Unauthorized", "Your session has expired.");
        String type = r.param("type", "card");
        if (type.equals("verify_bank_account")) {
            JsonObject pm = null;
            for (JsonObject p : st.paymentMethods) if (num(p, "pm_id", -1) == r.intParam("pm_id", -2)) pm = p;
            if (pm == null || !owns(st, me, pm)) throw new ApiError(404, "Not Found", "No such bank account.");
            if (!MICRO_DEPOSITS[0].equals(r.param("amount1")) || !MICRO_DEPOSITS[1].equals(r.param("amount2"))) {
                throw new ApiError(422, "Not verified", "The amounts do not match the deposits.");
            }
            pm.addProperty("is_verified", 1);
            return pm;
        }
        int orgId = r.intParam("org_id", -1);
        int memberId = orgId > 0 ? -1 : r.intParam("member_id", State.memberId(me));
        JsonObject pm = new JsonObject();
        pm.addProperty("member_id", memberId);
        pm.addProperty("org_id", orgId);
        if (!owns(st, me, pm)) throw new ApiError(403, "Forbidden", "You can't add a payment method there.");
        pm.addProperty("pm_id", st.newId());
        pm.addProperty("processor_id", 1);
        if (type.equals("bank_account")) {
            String account = r.param("account_number", "").replaceAll("\\s", "");
            if (!account.matches("[0-9]{6,17}") || !r.param("routing_number", "").matches("[0-9]{9}")) {
                throw new ApiError(422, "Invalid account", "Check the routing and account numbers.");
            }
            pm.addProperty("type_id", 2);
            pm.addProperty("account_type", "checking");
            pm.addProperty("account_number_display_digits", account.substring(account.length() - 4));
            pm.addProperty("is_verified", 0);
        } else {
            String number = r.param("number", "").replaceAll("[\\s-]", "");
            if (!luhn(number)) throw new ApiError(422, "Invalid card", "The card number is not valid.");
            pm.addProperty("type_id", 1);
            pm.addProperty("card_type", number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "American Express" : "Visa");
            pm.addProperty("last_four_digits", number.substring(number.length() - 4));
            pm.addProperty("is_verified", 1);
        }
        pm.addProperty("is_default", st.paymentMethodsOf(memberId, orgId).isEmpty() ? 1 : 0);
        st.paymentMethods.add(pm);
        return pm;
    }

    private static boolean owns(State st, JsonObject me, JsonObject pm) {
        int orgId = num(pm, "org_id", -1);
        if (orgId > 0) {
            for (JsonObject t : st.teams) if (t.get("org_id").getAsInt() == orgId) return State.isTeamAdmin(t, me);
            return false;
        }
        return num(pm, "member_id", -1) == State.memberId(me);
    }

    private static boolean luhn(String number) {
        if (!number.matches("[0-9]{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String fields(String type) {
        switch (type) {
            case "bank_account":
                return "<input name=\"full_name\"><input name=\"routing_number\"><input name=\"account_number\">";
            case "verify_bank_account":
                return "<input name=\"amount1\"><input name=\"amount2\">";
            default:
                return "<input name=\"full_name\"><input name=\"number\"><input name=\"month\"><input name=\"year\"><input name=\"cvv\">";
        }
    }

    private static String hidden(Req r, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            if (r.param(k) != null) b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(escape(r.param(k))).append("\">");
        }
        return b.toString();
    }

    private static JsonElement page(String title, String body) {
        return new JsonPrimitive("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>");
    }

    /** A reply page: the JSON in <pre id="result"> and the script that hands it to the app. */
    private static JsonElement result(JsonObject json, String script) {
        return page("Done", "<pre id=\"result\">" + escape(StandInServer.GSON.toJson(json)) + "</pre>"
                + (script.isEmpty() ? "" : "<script>" + script + "</script>"));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
