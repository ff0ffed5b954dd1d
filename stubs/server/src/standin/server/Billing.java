/*
 * Invoices, payment methods and plan subscriptions on the stand-in backend (stubs/server), as api/APIUserService,
 * api/APIInvoicingService, payments/PaymentAPI.kt and plans/PlansApi.kt call them. A member sees their own
 * invoices and cards; a team's admins see the team's. Paying charges the card through the payment provider
 * (StandInServer.charges, which declines unless a test sets it) and marks the invoice paid once charged; subscribing to a plan adds
 * the member's plan and its first invoice. Cards are added through the payment provider's form (WebForms).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

/**
 * Routes registered through register on the given server read and change the lists held in its
 * shared State (invoices, paymentMethods, memberPlans, teams, autopayments), so every handler sees
 * the changes the others make. Each handler first resolves who may act, through ownMember,
 * adminTeam, ownCard or checkInvoiceAccess, which throw an ApiError carrying an HTTP status before
 * anything is changed. Stored invoices keep only raw fields. invoiceJson copies them into a new
 * object at read time and adds the formatted dates, currency and the overdue, due and
 * status_string flags from the current clock. planInvoice builds a plan's first invoice for both
 * the price quote and the subscription, so the two always agree. For a monthly plan that starts on
 * the 16th of a 30-day month, it charges 15 of the 30 days.
 */
final class Billing {
    private Billing() {
    }

    static void register(StandInServer s) {
        State st = s.state;

        // ------------------------------------------------------------ invoices
        s.route("GET", "members/invoices/get", r -> invoices(st, r, ownMember(st, r), -1));
        s.route("GET", "organizations/invoices/get", r -> invoices(st, r, -1, adminTeam(st, r, r.intParam("org_id", -1))));
        s.route("GET", "members/invoices/details/{id}", r -> detail(st, r, false));
        s.route("GET", "organizations/invoices/details/{id}", r -> detail(st, r, true));
        s.route("POST", "invoices/pay", r -> {
            JsonObject me = r.signedIn();
            JsonObject inv = invoice(st, r.param("invoice_id", ""));
            checkInvoiceAccess(st, me, inv);
            if (num(inv, "status", 0) == 2) throw new ApiError(409, "Already paid", "Invoice " + str(inv, "number") + " is paid.");
            JsonObject pm = null;
            for (JsonObject p : st.paymentMethods) if (num(p, "pm_id", -1) == r.intParam("pm_id", -2)) pm = p;
            boolean own = pm != null && (num(inv, "org_id", -1) > 0 ? num(pm, "org_id", -1) == num(inv, "org_id", -1)
                    : num(pm, "member_id", -1) == num(inv, "member_id", -1));
            if (!own) throw new ApiError(404, "No payment method", "Choose one of the saved cards.");
            if (!s.charges.charge(inv, pm)) {
                throw new ApiError(402, "Payment declined", "The card ending " + str(pm, "last_four_digits") + " was declined.");
            }
            inv.addProperty("status", 2);
            inv.addProperty("paid_timestamp", System.currentTimeMillis() / 1000);
            inv.addProperty("paid_with", pm.get("pm_id").getAsInt());
            return new JsonPrimitive(true);
        });
        s.route("POST", "members/invoices/send", r -> sendInvoice(st, r));
        s.route("POST", "organizations/invoices/send", r -> sendInvoice(st, r));

        // ------------------------------------------------------------ payment methods
        s.route("POST", "payments/delete", r -> {
            JsonObject pm = ownCard(st, r);
            st.paymentMethods.remove(pm);
            if (num(pm, "is_default", 0) == 1) {
                for (JsonObject other : st.paymentMethodsOf(num(pm, "member_id", -1), num(pm, "org_id", -1))) {
                    other.addProperty("is_default", 1);
                    break;
                }
            }
            return new JsonPrimitive(true);
        });
        s.route("POST", "payments/update", r -> {
            JsonObject pm = ownCard(st, r);
            if (r.intParam("is_default", 0) == 1) {
                for (JsonObject other : st.paymentMethodsOf(num(pm, "member_id", -1), num(pm, "org_id", -1))) other.addProperty("is_default", 0);
                pm.addProperty("is_default", 1);
            }
            return new JsonPrimitive(true);
        });
        s.route("POST", "members/setAutoPayment", r -> {
            int memberId = ownMember(st, r);
            st.autopayments.addProperty("member:" + memberId, r.intParam("autopayments", 0) == 1 ? 1 : 0);
            return new JsonPrimitive(true);
        });
        s.route("POST", "organizations/setAutoPayment", r -> {
            int orgId = adminTeam(st, r, r.intParam("org_id", -1));
            st.autopayments.addProperty("org:" + orgId, r.intParam("autopayments", 0) == 1 ? 1 : 0);
            return new JsonPrimitive(true);
        });

        // ------------------------------------------------------------ plan subscriptions
        s.route("POST", "plans/members/getPrice", r -> {
            int memberId = ownMember(st, r);
            JsonObject plan = plan(st, r);
            JsonObject o = new JsonObject();
            o.add("invoice", invoiceJson(st, planInvoice(st, plan, memberId, r)));
            return o;
        });
        s.route("POST", "plans/members/selfSubscribe", r -> {
            int memberId = ownMember(st, r);
            if (num(st.venue.getAsJsonObject("membership"), "enable_member_subscribe", 0) != 1) {
                throw new ApiError(403, "Not allowed", "Ask the venue to add a plan for you.");
            }
            JsonObject o = new JsonObject();
            if (r.param("plan_id") == null) return o; // nothing chosen: no plan, no invoice
            JsonObject plan = plan(st, r);
            for (JsonObject mp : st.plansOfMember(memberId)) {
                if (mp.get("plan_id").getAsInt() == plan.get("plan_id").getAsInt() && num(mp, "status", 0) == 1) {
                    throw new ApiError(409, "Already subscribed", "You already have " + str(plan, "name") + ".");
                }
            }
            JsonObject inv = planInvoice(st, plan, memberId, r);
            st.invoices.add(inv);
            JsonObject mp = new JsonObject();
            mp.addProperty("mp_id", st.newId());
            mp.addProperty("plan_id", plan.get("plan_id").getAsInt());
            mp.addProperty("member_id", memberId);
            mp.addProperty("start_timestamp", inv.get("period_start").getAsLong());
            mp.addProperty("end_timestamp", inv.has("period_end") ? inv.get("period_end").getAsLong() : -1);
            mp.addProperty("status", 1);
            mp.addProperty("used", 0);
            mp.addProperty("remaining", "unlimited".equals(str(plan, "credit")) ? 0 : (int) Double.parseDouble(str(plan, "credit")));
            st.memberPlans.add(mp);
            o.add("invoice", invoiceJson(st, inv));
            return o;
        });
        s.route("POST", "plans/members/accept", r -> setPlanStatus(st, r, 1));
        s.route("POST", "plans/members/activate", r -> setPlanStatus(st, r, 1));
        s.route("POST", "plans/members/decline", r -> setPlanStatus(st, r, 3));
    }

    // ---------------------------------------------------------------- helpers

    private static int ownMember(State st, Req r) {
        JsonObject me = r.signedIn();
        int memberId = r.intParam("member_id", State.memberId(me));
        boolean admin = me.has("venue_admin") && me.get("venue_admin").getAsBoolean();
        if (memberId != State.memberId(me) && !admin) throw new ApiError(403, "Forbidden", "That is another member's account.");
        return memberId;
    }

    private static int adminTeam(State st, Req r, int orgId) {
        JsonObject me = r.signedIn();
        for (JsonObject t : st.teams) {
            if (t.get("org_id").getAsInt() == orgId) {
                if (!State.isTeamAdmin(t, me)) throw new ApiError(403, "Forbidden", "Only the team's admins can do this.");
                return orgId;
            }
        }
        throw new ApiError(404, "Not Found", "No team " + orgId + ".");
    }

    private static JsonObject ownCard(State st, Req r) {
        JsonObject me = r.signedIn();
        for (JsonObject pm : st.paymentMethods) {
            if (num(pm, "pm_id", -1) != r.intParam("pm_id", -2)) continue;
            int orgId = num(pm, "org_id", -1);
            if (orgId > 0) adminTeam(st, r, orgId);
            else if (num(pm, "member_id", -1) != State.memberId(me)) throw new ApiError(403, "Forbidden", "That card belongs to someone else.");
            return pm;
        }
        throw new ApiError(404, "Not Found", "No payment method " + r.param("pm_id") + ".");
    }

    private static JsonObject invoice(State st, String id) {
        for (JsonObject inv : st.invoices) if (str(inv, "invoice_id").equals(id)) return inv;
        throw new ApiError(404, "Not Found", "No invoice " + id + ".");
    }

    private static void checkInvoiceAccess(State st, JsonObject me, JsonObject inv) {
        int orgId = num(inv, "org_id", -1);
        if (orgId > 0) {
            for (JsonObject t : st.teams) if (t.get("org_id").getAsInt() == orgId && State.isTeamAdmin(t, me)) return;
        } else if (num(inv, "member_id", -1) == State.memberId(me)) {
            return;
        }
        if (me.has("venue_admin") && me.get("venue_admin").getAsBoolean()) return;
        throw new ApiError(403, "Forbidden", "That invoice belongs to someone else.");
    }

    private static JsonElement invoices(State st, Req r, int memberId, int orgId) {
        int status = r.intParam("status", -1);
        JsonArray arr = new JsonArray();
        for (JsonObject inv : st.invoices) {
            if (orgId > 0 ? num(inv, "org_id", -1) != orgId : num(inv, "member_id", -1) != memberId) continue;
            if (status > 0 && num(inv, "status", 0) != status) continue;
            arr.add(invoiceJson(st, inv));
        }
        JsonObject o = new JsonObject();
        o.add("invoices", arr);
        return o;
    }

    private static JsonElement detail(State st, Req r, boolean team) {
        JsonObject me = r.signedIn();
        JsonObject inv = invoice(st, r.groups[0]);
        if (team != num(inv, "org_id", -1) > 0) throw new ApiError(404, "Not Found", "No invoice " + r.groups[0] + ".");
        checkInvoiceAccess(st, me, inv);
        JsonObject d = invoiceJson(st, inv);
        JsonObject payer = team ? null : st.userByMemberId(num(inv, "member_id", -1));
        String name = str(st.venue, "name");
        if (team) for (JsonObject t : st.teams) if (t.get("org_id").getAsInt() == num(inv, "org_id", -1)) name = str(t, "name");
        if (payer != null) name = str(payer, "name") + " " + str(payer, "surname");
        d.addProperty("name", name);
        d.addProperty("notes", "Thank you for working with us.");
        d.addProperty("tax_number", str(st.venue, "tax_number"));
        d.addProperty("payment_instructions", str(st.venue, "payment_instructions"));
        JsonObject taxGroup = new JsonObject();
        taxGroup.addProperty(String.valueOf((int) Bookings.TAX_PERCENT), inv.get("tax").getAsDouble());
        d.add("tax_group", taxGroup);
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("name", str(inv, "item_description"));
        item.addProperty("description", str(inv, "item_description"));
        item.addProperty("price", inv.get("subtotal").getAsDouble());
        item.addProperty("quantity", 1);
        item.addProperty("mp_id", num(inv, "mp_id", 0));
        item.addProperty("op_id", 0);
        items.add(item);
        d.add("items", items);
        JsonObject o = new JsonObject();
        o.add("invoice", d);
        return o;
    }

    private static JsonElement sendInvoice(State st, Req r) {
        JsonObject me = r.signedIn();
        JsonObject inv = invoice(st, r.param("invoice_id", ""));
        checkInvoiceAccess(st, me, inv);
        String to = r.param("email", str(me, "email"));
        System.out.println("[stand-in] invoice " + str(inv, "number") + " e-mailed to " + to);
        return new JsonPrimitive(true);
    }

    private static String date(long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSeconds * 1000));
    }

    /** An invoice as dataModels.Invoice(JSONObject) reads it. */
    static JsonObject invoiceJson(State st, JsonObject inv) {
        JsonObject o = new JsonObject();
        for (Iterator<String> it = inv.keySet().iterator(); it.hasNext(); ) {
            String k = it.next();
            o.add(k, inv.get(k));
        }
        long now = System.currentTimeMillis() / 1000;
        boolean unpaid = num(inv, "status", 0) == 1;
        boolean overdue = unpaid && inv.get("due_timestamp").getAsLong() < now;
        o.addProperty("venue_id", String.valueOf(st.venueId()));
        o.addProperty("created_date", date(inv.get("created_timestamp").getAsLong()));
        o.addProperty("due_date", date(inv.get("due_timestamp").getAsLong()));
        o.addProperty("currency", str(st.venue, "currency"));
        o.addProperty("currency_symbol", str(st.venue, "currency_symbol"));
        o.addProperty("overdue", overdue);
        o.addProperty("due", unpaid);
        o.addProperty("status_string", overdue ? "Overdue" : unpaid ? "Unpaid" : num(inv, "status", 0) == 2 ? "Paid" : "Void");
        o.addProperty("prorated", inv.has("prorated") && inv.get("prorated").getAsBoolean());
        o.addProperty("stripe_user_id", "");
        return o;
    }

    private static JsonObject plan(State st, Req r) {
        JsonObject plan = st.plan(r.intParam("plan_id", -1));
        if (plan == null || num(plan, "private", 0) == 1) throw new ApiError(404, "Not Found", "No plan " + r.param("plan_id") + ".");
        return plan;
    }

    private static long day(String text, long def) {
        if (text == null || text.isEmpty()) return def;
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        } catch (RuntimeException e) {
            return Bookings.time(text);
        }
    }

    /** The first invoice of a plan: the price of the first month, prorated when it starts mid-month. */
    private static JsonObject planInvoice(State st, JsonObject plan, int memberId, Req r) {
        long now = System.currentTimeMillis() / 1000;
        long start = day(r.param("start_date"), now);
        LocalDate first = LocalDate.ofEpochDay(start / 86400);
        int monthDays = first.lengthOfMonth();
        int remaining = monthDays - first.getDayOfMonth() + 1;
        double price = plan.get("plan_price").getAsDouble();
        boolean prorated = "Month".equals(str(plan, "period")) && remaining < monthDays;
        double subtotal = Math.round((prorated ? price * remaining / monthDays : price) * 100) / 100.0;
        double tax = Math.round(subtotal * Bookings.TAX_PERCENT) / 100.0;
        JsonObject inv = new JsonObject();
        inv.addProperty("invoice_id", String.valueOf(st.newId()));
        inv.addProperty("number", "HW-" + first.getYear() + "-" + (1000 + st.invoices.size()));
        inv.addProperty("member_id", memberId);
        inv.addProperty("org_id", -1);
        inv.addProperty("subtotal", subtotal);
        inv.addProperty("tax", tax);
        inv.addProperty("total", Math.round((subtotal + tax) * 100) / 100.0);
        inv.addProperty("created_timestamp", now);
        inv.addProperty("due_timestamp", Math.max(now, start) + 7 * 86400L);
        inv.addProperty("paid_timestamp", 0);
        inv.addProperty("status", 1);
        inv.addProperty("prorated", prorated);
        inv.addProperty("item_description", str(plan, "name") + " plan from " + first);
        inv.addProperty("period_start", start);
        if (r.param("end_date") != null && !"true".equals(r.param("no_end"))) inv.addProperty("period_end", day(r.param("end_date"), -1));
        return inv;
    }

    private static JsonElement setPlanStatus(State st, Req r, int status) {
        int memberId = ownMember(st, r);
        for (JsonObject mp : st.plansOfMember(memberId)) {
            if (mp.get("plan_id").getAsInt() == r.intParam("plan_id", -1)) {
                mp.addProperty("status", status);
                return new JsonPrimitive(true);
            }
        }
        throw new ApiError(404, "Not Found", "No plan " + r.param("plan_id") + " on this membership.");
    }
}
