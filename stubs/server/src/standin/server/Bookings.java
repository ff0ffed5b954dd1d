/*
 * Booking endpoints of the stand-in backend (stubs/server), as bookings/BookingAPI.kt and api/APIBookingService /
 * APIVenueService call them: availability search within opening hours and existing bookings, pricing (with the
 * member's plan), create, update, list, cancel and RSVP. Bookings live in the in-memory state; times are epoch
 * seconds there and "yyyy-MM-dd'T'HH:mm:ssZ" on the wire (AppUtil.SERVER_DATE_FORMATTER).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

import static standin.server.State.num;
import static standin.server.State.str;

final class Bookings {
    static final int ACTIVE = 1;
    static final int CANCELLED = 4;
    static final double TAX_PERCENT = 23.0;
    /** A booking refused for its time (taken, closed, past, too short, too long or too far ahead): a custom 6xx code, whose text the app shows as given (ApiErrorDialogUtil). */
    static final int REFUSED = 604;

    private Bookings() {
    }

    static void register(StandInServer s) {
        State st = s.state;

        s.route("GET", "workspaces/availability/search", r -> {
            r.signedIn();
            int locationId = r.intParam("location_id", -1);
            String type = r.param("booked_as", "room");
            long from = time(r.required("start"));
            long to = r.param("end") == null ? from + 86400 : time(r.param("end"));
            long duration = r.intParam("duration", 3600);
            int capacity = r.intParam(type.equals("room") ? "capacity" : "available_workspaces", 0);
            List<String> amenities = r.list("amenity_id");
            String title = r.param("title", "").toLowerCase();
            boolean onlyFavourite = r.intParam("favourite", 0) == 1;
            JsonArray workspaces = new JsonArray();
            java.util.Map<Integer, List<JsonObject>> areaDesks = new java.util.LinkedHashMap<>();
            for (JsonObject ws : st.workspaces) {
                if (num(ws, "location_id", -1) != locationId || !type.equals(str(ws, "booked_as"))) continue;
                if (!"1".equals(str(ws, "bookable"))) continue;
                if (r.param("booking_group_id") != null && num(ws, "booking_group_id", -1) != r.intParam("booking_group_id", -1)) continue;
                if (type.equals("room") && capacity > 0 && num(ws, "capacity", 1) < capacity) continue;
                if (!title.isEmpty() && !str(ws, "title").toLowerCase().contains(title)) continue;
                if (r.param("price_hour_gte") != null && ws.get("price_hour").getAsDouble() < r.intParam("price_hour_gte", 0)) continue;
                if (r.param("price_hour_lte") != null && ws.get("price_hour").getAsDouble() > r.intParam("price_hour_lte", 0)) continue;
                if (!amenities.isEmpty() && !hasAmenities(ws, amenities)) continue;
                if (onlyFavourite && !isFavourite(r.user, ws)) continue;
                long start = firstFreeSlot(st, ws, from, to, duration, null);
                if (start < 0) continue;
                int free = freeUnits(st, ws, start, start + duration, null);
                long end = freeUntil(st, ws, start, start + duration);
                if ("booking_group".equals(r.param("group_by")) && ws.has("booking_group_id")) {
                    areaDesks.computeIfAbsent(num(ws, "booking_group_id", -1), k -> new ArrayList<>()).add(availability(ws, start, end, free));
                    continue;
                }
                if (type.equals("desk") && capacity > 0 && free < capacity) continue;
                workspaces.add(availability(ws, start, end, free));
            }
            JsonObject o = new JsonObject();
            o.add("booking_groups", areas(st, areaDesks, capacity));
            o.add("workspaces", workspaces);
            return o;
        });
        s.route("GET", "workspaces/filters", r -> {
            int locationId = r.intParam("location_id", -1);
            String type = r.param("booked_as", "room");
            List<Integer> capacities = new ArrayList<>();
            List<Double> prices = new ArrayList<>();
            JsonArray amenities = new JsonArray();
            List<Integer> seenAmenities = new ArrayList<>();
            for (JsonObject ws : st.workspaces) {
                if (num(ws, "location_id", -1) != locationId || !type.equals(str(ws, "booked_as"))) continue;
                int cap = num(ws, "capacity", 1);
                if (!capacities.contains(cap)) capacities.add(cap);
                double price = ws.get("price_hour").getAsDouble();
                if (!prices.contains(price)) prices.add(price);
                for (JsonElement a : ws.getAsJsonArray("amenities")) {
                    int id = a.getAsJsonObject().get("amenity_id").getAsInt();
                    if (!seenAmenities.contains(id)) {
                        seenAmenities.add(id);
                        amenities.add(a);
                    }
                }
            }
            capacities.sort(null);
            prices.sort(null);
            JsonObject f = new JsonObject();
            f.add("capacity", StandInServer.GSON.toJsonTree(capacities));
            f.add("booking_group_capacity", new JsonArray());
            f.add("price_hour", StandInServer.GSON.toJsonTree(prices));
            f.add("amenities", amenities);
            JsonObject o = new JsonObject();
            o.add("filters", f);
            return o;
        });
        s.route("GET", "amenities/workspace", r -> {
            JsonArray arr = new JsonArray();
            List<Integer> seen = new ArrayList<>();
            for (JsonObject ws : st.workspaces) {
                for (JsonElement a : ws.getAsJsonArray("amenities")) {
                    int id = a.getAsJsonObject().get("amenity_id").getAsInt();
                    if (!seen.contains(id)) {
                        seen.add(id);
                        arr.add(a);
                    }
                }
            }
            return arr;
        });
        s.route("GET", "workspaces/availability/meeting", r -> {
            r.signedIn();
            JsonObject ws = workspace(st, r.intParam("ws_id", -1));
            JsonObject loc = st.location(num(ws, "location_id", -1));
            String[] ymd = r.required("check_in_date").split("-");
            LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            ZoneId zone = zone(loc);
            int[] hours = ws.get("24hour_booking").getAsBoolean() ? new int[]{0, 1440} : GraphQl.openingMinutes(loc, day);
            JsonObject schedule = new JsonObject();
            if (hours != null) {
                long midnight = day.atStartOfDay(zone).toEpochSecond();
                for (int m = hours[0]; m + 15 <= hours[1]; m += 15) {
                    long start = midnight + 60L * m;
                    schedule.addProperty(String.format("%02d:%02d", m / 60, m % 60), freeUnits(st, ws, start, start + 900, null) > 0);
                }
            }
            JsonObject o = new JsonObject();
            o.add("schedule", schedule);
            return o;
        });

        s.route("POST", "bookings/validate", r -> {
            JsonObject me = r.signedIn();
            JsonObject existing = r.param("booking_id") == null ? null : booking(st, r.intParam("booking_id", -1));
            long start = r.param("start") != null ? time(r.param("start")) : existing.get("check_in").getAsLong();
            long duration = r.intParam("duration", 3600);
            List<String> ids = r.list("ws_id");
            if (ids.isEmpty() && existing != null) ids.add(String.valueOf(num(existing, "ws_id", -1)));
            // Refused like create: outside the location's hours, or clashing with a booking already held.
            for (String id : ids) checkBookable(st, workspace(st, Integer.parseInt(id)), start, duration, existing);
            JsonObject memberPlan = planFor(st, me, r, ids);
            JsonArray invoices = new JsonArray();
            for (String id : ids) invoices.add(price(workspace(st, Integer.parseInt(id)), duration, memberPlan != null));
            JsonObject o = new JsonObject();
            o.add("invoices", invoices);
            JsonArray available = new JsonArray();
            if (memberPlan != null) {
                JsonObject plan = st.plan(memberPlan.get("plan_id").getAsInt());
                JsonObject p = new JsonObject();
                p.addProperty("plan_id", plan.get("plan_id").getAsInt());
                p.addProperty("name", str(plan, "name"));
                p.addProperty("credit", "unlimited".equals(str(plan, "credit")) ? -1 : Double.parseDouble(str(plan, "credit")));
                p.addProperty("unit", "day");
                p.addProperty("used", num(memberPlan, "used", 0));
                p.addProperty("overuse", 0);
                p.addProperty("remaining_before", num(memberPlan, "remaining", 0));
                p.addProperty("remaining", Math.max(0, num(memberPlan, "remaining", 0) - 1));
                o.add("plan", p);
                available.add(st.memberPlanJson(memberPlan));
            }
            o.add("available_plans", available);
            o.addProperty("start", format(start));
            return o;
        });
        s.route("POST", "bookings/create", r -> {
            JsonObject me = r.signedIn();
            long start = time(r.required("start"));
            long duration = r.intParam("duration", 3600);
            List<String> ids = r.list("ws_id");
            if (ids.isEmpty()) throw new ApiError(400, "Bad Request", "Choose a workspace to book.");
            JsonObject memberPlan = r.param("plan_id") == null ? null : planFor(st, me, r, ids);
            List<JsonObject> made = new ArrayList<>();
            for (String id : ids) {
                JsonObject ws = workspace(st, Integer.parseInt(id));
                checkBookable(st, ws, start, duration, null);
                JsonObject b = new JsonObject();
                b.addProperty("booking_id", st.newId());
                b.addProperty("ws_id", ws.get("ws_id").getAsInt());
                b.addProperty("user_id", me.get("user_id").getAsInt());
                b.addProperty("title", r.param("title", ""));
                b.addProperty("body", r.param("body", ""));
                b.addProperty("check_in", start);
                b.addProperty("check_out", start + duration);
                b.addProperty("status", ACTIVE);
                b.addProperty("online_meeting", r.intParam("create_online_meeting", 0) == 1);
                if (r.param("plan_id") != null) b.addProperty("plan_id", r.intParam("plan_id", -1));
                // Each booking on the member's plan uses a credit, as validate quoted; cancelling gives it back.
                if (memberPlan != null) {
                    b.addProperty("mp_id", memberPlan.get("mp_id").getAsInt());
                    useCredits(st, memberPlan, 1);
                }
                if (r.param("invoice_type") != null) b.addProperty("invoice_type", r.param("invoice_type"));
                b.add("participants", participants(st, r));
                b.addProperty("created", System.currentTimeMillis() / 1000);
                st.bookings.add(b);
                made.add(b);
            }
            return bookingList(st, made, me);
        });
        s.route("POST", "bookings/update", r -> {
            JsonObject me = r.signedIn();
            JsonObject b = booking(st, r.intParam("booking_id", -1));
            if (num(b, "user_id", -1) != me.get("user_id").getAsInt()) throw new ApiError(403, "Forbidden", "Only the organiser can change this booking.");
            long now = System.currentTimeMillis() / 1000;
            if ("true".equals(r.param("end_now"))) {
                if (b.get("check_in").getAsLong() > now) throw new ApiError(400, "Not started", "This booking has not started yet.");
                b.addProperty("check_out", Math.max(now, b.get("check_in").getAsLong() + 60));
            } else if (r.param("start") != null || r.param("duration") != null) {
                long start = r.param("start") != null ? time(r.param("start")) : b.get("check_in").getAsLong();
                long duration = r.param("duration") != null ? r.intParam("duration", 3600) : b.get("check_out").getAsLong() - b.get("check_in").getAsLong();
                checkBookable(st, workspace(st, num(b, "ws_id", -1)), start, duration, b);
                b.addProperty("check_in", start);
                b.addProperty("check_out", start + duration);
            }
            if (r.param("title") != null) b.addProperty("title", r.param("title"));
            if (r.param("body") != null) b.addProperty("body", r.param("body"));
            if (!r.list("participants").isEmpty()) b.add("participants", participants(st, r));
            List<JsonObject> one = new ArrayList<>();
            one.add(b);
            return bookingList(st, one, me);
        });
        s.route("POST", "bookings/cancel", r -> {
            JsonObject me = r.signedIn();
            JsonObject b = booking(st, r.intParam("booking_id", -1));
            if (num(b, "user_id", -1) != me.get("user_id").getAsInt()) throw new ApiError(403, "Forbidden", "Only the organiser can cancel this booking.");
            if (b.has("mp_id") && num(b, "status", ACTIVE) != CANCELLED) {
                for (JsonObject mp : st.memberPlans) if (num(mp, "mp_id", -1) == b.get("mp_id").getAsInt()) useCredits(st, mp, -1);
            }
            b.addProperty("status", CANCELLED);
            return new JsonPrimitive(true);
        });
        s.route("GET", "bookings/get/{id}", r -> bookingJson(st, booking(st, r.groupInt(0)), r.signedIn()));
        s.route("GET", "bookings/participants/accept", r -> rsvp(st, r, 2));
        s.route("GET", "bookings/participants/decline", r -> rsvp(st, r, 3));
        s.route("GET", "bookings/participants/maybe", r -> rsvp(st, r, 4));
        s.route("GET", "bookings", r -> {
            JsonObject me = r.signedIn();
            List<String> excluded = r.list("exclude_status");
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> found = new ArrayList<>();
            int wsFilter = r.intParam("ws_id", -1);
            for (JsonObject b : st.bookings) {
                if (excluded.contains(String.valueOf(num(b, "status", ACTIVE)))) continue;
                JsonObject ws = st.workspace(num(b, "ws_id", -1));
                if (ws == null) continue;
                if (wsFilter > 0) {
                    if (num(b, "ws_id", -1) != wsFilter) continue;
                    long in = b.get("check_in").getAsLong();
                    if (in < r.intParam("utc_check_in_timestamp_from", 0) || in > r.intParam("utc_check_in_timestamp_to", Integer.MAX_VALUE)) continue;
                } else {
                    boolean mine = num(b, "user_id", -1) == r.intParam("user_id", me.get("user_id").getAsInt());
                    boolean invited = r.intParam("invited", 0) == 1 && isParticipant(b, me.get("user_id").getAsInt());
                    if (!mine && !invited) continue;
                    if (r.param("booked_as") != null && !r.param("booked_as").equals(str(ws, "booked_as"))) continue;
                    String filter = r.param("time_filter", "");
                    long in = b.get("check_in").getAsLong();
                    long out = b.get("check_out").getAsLong();
                    if (filter.equals("active") && out < now) continue;
                    if (filter.equals("past") && out >= now) continue;
                    if (filter.equals("now") && !(in <= now && out > now)) continue;
                }
                found.add(b);
            }
            found.sort((a, b) -> Long.compare(a.get("check_in").getAsLong(), b.get("check_in").getAsLong()));
            if ("past".equals(r.param("time_filter"))) java.util.Collections.reverse(found);
            return bookingList(st, found, me);
        });

        // ------------------------------------------------------------ member plans (Volley and Retrofit)
        s.route("GET", "scheduler/getMemberPlans", r -> memberPlans(st, r));
        s.route("GET", "plans/members/get", r -> memberPlans(st, r));
        s.route("POST", "scheduler/bookings/freeBusy", r -> freeBusy(st, r));
    }

    /**
     * Free/busy of the location's rooms and of the required members for 14 days from today, as FreeBusyCalendar
     * reads it: per day 96 quarter-hours, '0' free and '2' busy (a room closed or booked, a member in a booking).
     */
    private static JsonElement freeBusy(State st, Req r) {
        JsonObject me = r.signedIn();
        int locationId = r.intParam("location_id", num(st.locations.get(0), "location_id", -1));
        ZoneId zone = zone(st.location(locationId));
        JsonArray dates = new JsonArray();
        LocalDate today = LocalDate.now(zone);
        for (int d = 0; d < 14; d++) {
            long midnight = today.plusDays(d).atStartOfDay(zone).toEpochSecond();
            JsonObject day = new JsonObject();
            day.addProperty("date", today.plusDays(d).toString());
            JsonArray required = new JsonArray();
            for (String id : r.list("required_ids")) {
                StringBuilder cal = new StringBuilder();
                for (int q = 0; q < 96; q++) cal.append(memberBusy(st, Integer.parseInt(id), midnight + q * 900L, midnight + q * 900L + 900) ? '2' : '0');
                JsonObject u = new JsonObject();
                u.addProperty("user_id", Integer.parseInt(id));
                u.addProperty("calendar", cal.toString());
                required.add(u);
            }
            day.add("required", required);
            JsonArray rooms = new JsonArray();
            for (JsonObject ws : st.workspaces) {
                if (num(ws, "location_id", -1) != locationId || !"room".equals(str(ws, "booked_as")) || !"1".equals(str(ws, "bookable"))) continue;
                StringBuilder cal = new StringBuilder();
                for (int q = 0; q < 96; q++) {
                    long t = midnight + q * 900L;
                    cal.append(withinHours(st, ws, t, 900) && freeUnits(st, ws, t, t + 900, null) > 0 ? '0' : '2');
                }
                JsonObject w = new JsonObject();
                w.addProperty("ws_id", ws.get("ws_id").getAsInt());
                w.addProperty("calendar", cal.toString());
                rooms.add(w);
            }
            day.add("workspace", rooms);
            StringBuilder mine = new StringBuilder();
            for (int q = 0; q < 96; q++) mine.append(memberBusy(st, me.get("user_id").getAsInt(), midnight + q * 900L, midnight + q * 900L + 900) ? '2' : '0');
            JsonObject calendars = new JsonObject();
            calendars.addProperty("availability", mine.toString());
            day.add("calendars", calendars);
            dates.add(day);
        }
        JsonObject o = new JsonObject();
        o.add("dates", dates);
        return o;
    }

    /** True when the user holds or is invited to a live booking overlapping [start, end). */
    private static boolean memberBusy(State st, int userId, long start, long end) {
        for (JsonObject b : st.bookings) {
            if (num(b, "status", ACTIVE) == CANCELLED || (num(b, "user_id", -1) != userId && !isParticipant(b, userId))) continue;
            if (b.get("check_in").getAsLong() < end && b.get("check_out").getAsLong() > start) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonElement memberPlans(State st, Req r) {
        JsonObject me = r.signedIn();
        int memberId = r.intParam("member_id", State.memberId(me));
        JsonArray arr = new JsonArray();
        for (JsonObject mp : st.plansOfMember(memberId)) arr.add(st.memberPlanJson(mp));
        JsonObject o = new JsonObject();
        o.add("plans", arr);
        return o;
    }

    static SimpleDateFormat formatter() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static long time(String text) {
        try {
            return formatter().parse(text).getTime() / 1000;
        } catch (ParseException e) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e2) {
                throw new ApiError(400, "Bad Request", "Unreadable time " + text + ".");
            }
        }
    }

    static String format(long epochSeconds) {
        return formatter().format(new Date(epochSeconds * 1000));
    }

    private static ZoneId zone(JsonObject loc) {
        return ZoneId.of(loc == null || str(loc, "timezone").isEmpty() ? "UTC" : str(loc, "timezone"));
    }

    private static JsonObject workspace(State st, int id) {
        JsonObject ws = st.workspace(id);
        if (ws == null) throw new ApiError(404, "Not Found", "No workspace " + id + ".");
        return ws;
    }

    private static JsonObject booking(State st, int id) {
        for (JsonObject b : st.bookings) if (num(b, "booking_id", -1) == id) return b;
        throw new ApiError(404, "Not Found", "No booking " + id + ".");
    }

    private static boolean isParticipant(JsonObject b, int userId) {
        if (!b.has("participants")) return false;
        for (JsonElement p : b.getAsJsonArray("participants")) {
            if (p.isJsonPrimitive() && p.getAsJsonPrimitive().isNumber() && p.getAsInt() == userId) return true;
        }
        return false;
    }

    private static boolean hasAmenities(JsonObject ws, List<String> ids) {
        for (String id : ids) {
            boolean found = false;
            for (JsonElement a : ws.getAsJsonArray("amenities")) found |= String.valueOf(a.getAsJsonObject().get("amenity_id").getAsInt()).equals(id);
            if (!found) return false;
        }
        return true;
    }

    private static boolean isFavourite(JsonObject user, JsonObject ws) {
        if (user == null || !user.has("favourites")) return false;
        for (JsonElement e : user.getAsJsonArray("favourites")) if (e.getAsInt() == ws.get("ws_id").getAsInt()) return true;
        return false;
    }

    /** Units of the workspace (desks in a shared area, or the one room) free for the whole span. */
    static int freeUnits(State st, JsonObject ws, long start, long end, JsonObject ignore) {
        int used = 0;
        for (JsonObject b : st.bookings) {
            if (b == ignore || num(b, "ws_id", -1) != ws.get("ws_id").getAsInt() || num(b, "status", ACTIVE) == CANCELLED) continue;
            if (b.get("check_in").getAsLong() < end && b.get("check_out").getAsLong() > start) used++;
        }
        return Math.max(0, num(ws, "quantity", 1) - used);
    }

    /** True when [start, start+duration) lies inside one day's opening hours of the workspace's location (or it is 24/7). */
    private static boolean withinHours(State st, JsonObject ws, long start, long duration) {
        if (ws.get("24hour_booking").getAsBoolean()) return true;
        JsonObject loc = st.location(num(ws, "location_id", -1));
        ZonedDateTime t = Instant.ofEpochSecond(start).atZone(zone(loc));
        int[] hours = GraphQl.openingMinutes(loc, t.toLocalDate());
        if (hours == null) return false;
        int minute = t.getHour() * 60 + t.getMinute();
        return minute >= hours[0] && minute + duration / 60.0 <= hours[1];
    }

    /** The first start on a 15-minute step in [from, to) where the span fits the hours and a unit is free, or -1. */
    static long firstFreeSlot(State st, JsonObject ws, long from, long to, long duration, JsonObject ignore) {
        long step = 900;
        long start = ((from + step - 1) / step) * step;
        for (; start < to && start + duration <= to + 86400; start += step) {
            if (withinHours(st, ws, start, duration) && freeUnits(st, ws, start, start + duration, ignore) > 0) return start;
        }
        return -1;
    }

    /**
     * The end of the free period that the span [start, end) begins: the next booking that leaves no unit free, or closing
     * (midnight for a workspace open all day), on a 15-minute step.
     */
    private static long freeUntil(State st, JsonObject ws, long start, long end) {
        ZoneId zone = zone(st.location(num(ws, "location_id", -1)));
        long midnight = Instant.ofEpochSecond(start).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toEpochSecond();
        while (end + 900 <= midnight && withinHours(st, ws, start, end + 900 - start) && freeUnits(st, ws, start, end + 900, null) > 0) end += 900;
        return end;
    }

    /** Moves the member plan's usage by that many credits: used grows, and a plan of limited credit has that many fewer remaining. */
    private static void useCredits(State st, JsonObject memberPlan, int credits) {
        JsonObject plan = st.plan(memberPlan.get("plan_id").getAsInt());
        memberPlan.addProperty("used", num(memberPlan, "used", 0) + credits);
        if (!"unlimited".equals(str(plan, "credit"))) {
            memberPlan.addProperty("remaining", Math.max(0, (int) Double.parseDouble(str(plan, "credit")) - num(memberPlan, "used", 0)));
        }
    }

    private static void checkBookable(State st, JsonObject ws, long start, long duration, JsonObject ignore) {
        long now = System.currentTimeMillis() / 1000;
        if (!"1".equals(str(ws, "bookable"))) throw new ApiError(403, "Not bookable", str(ws, "title") + " can't be booked from the app.");
        if (start + duration <= now) throw new ApiError(REFUSED, "In the past", "Choose a time that has not passed.");
        double minHours = ws.get("minimum_booking").getAsDouble();
        double maxHours = ws.get("maximum_booking").getAsDouble();
        if (duration < minHours * 3600) throw new ApiError(REFUSED, "Too short", str(ws, "title") + " is booked for at least " + minHours + " h.");
        if (maxHours > 0 && duration > maxHours * 3600) throw new ApiError(REFUSED, "Too long", str(ws, "title") + " is booked for at most " + maxHours + " h.");
        int maxDays = num(ws, "max_future_days", -1);
        if (maxDays > 0 && start > now + maxDays * 86400L) throw new ApiError(REFUSED, "Too far ahead", str(ws, "title") + " can be booked " + maxDays + " days ahead.");
        if (!withinHours(st, ws, start, duration)) throw new ApiError(REFUSED, "Closed", "The location is closed at that time.");
        if (freeUnits(st, ws, start, start + duration, ignore) <= 0) throw new ApiError(REFUSED, "Not available", str(ws, "title") + " is already booked at that time.");
    }

    /** The member's plan that covers these workspaces (a desk plan for desks), unless the caller chose none. */
    private static JsonObject planFor(State st, JsonObject me, Req r, List<String> wsIds) {
        // Without a plan_id, a plan applies only when the app asks for the best one (use_best_plan=1).
        if (r.param("plan_id") == null && r.intParam("use_best_plan", 0) != 1) return null;
        for (JsonObject mp : st.plansOfMember(State.memberId(me))) {
            if (r.param("plan_id") != null && r.intParam("plan_id", -1) != mp.get("plan_id").getAsInt()) continue;
            JsonObject plan = st.plan(mp.get("plan_id").getAsInt());
            if (plan == null) continue;
            boolean covers = !wsIds.isEmpty();
            for (String id : wsIds) {
                JsonObject ws = st.workspace(Integer.parseInt(id));
                covers &= ws != null && str(ws, "booked_as").equals(str(plan, "workspace_type"))
                        && num(plan, "location_id", -1) == num(ws, "location_id", -2);
            }
            if (covers) return mp;
        }
        return null;
    }

    /** One workspace's invoice for a booking of that length (BookingCost.JsonDeserializer.deserializeCosts). */
    private static JsonObject price(JsonObject ws, long duration, boolean coveredByPlan) {
        double hours = duration / 3600.0;
        double priceHour = ws.get("price_hour").getAsDouble();
        double priceDay = ws.get("price_day").getAsDouble();
        double priceHalf = ws.get("price_half_day").getAsDouble();
        double subtotal;
        String unit;
        double count;
        double unitPrice;
        if (priceHour > 0 && (hours < 6 || priceDay <= 0)) {
            unit = "hour";
            count = hours;
            unitPrice = priceHour;
            subtotal = hours * priceHour;
        } else if (hours <= 4 && priceHalf > 0) {
            unit = "day";
            count = 0.5;
            unitPrice = priceDay;
            subtotal = priceHalf;
        } else {
            unit = "day";
            count = Math.ceil(hours / 24.0);
            unitPrice = priceDay;
            subtotal = count * priceDay;
        }
        if (coveredByPlan) subtotal = 0;
        subtotal = Math.round(subtotal * 100) / 100.0;
        double tax = Math.round(subtotal * TAX_PERCENT) / 100.0;
        JsonObject o = new JsonObject();
        JsonObject details = new JsonObject();
        details.addProperty("count", count);
        details.addProperty("unit_price", unitPrice);
        details.addProperty("unit", unit);
        o.add("details", details);
        JsonObject taxO = new JsonObject();
        taxO.addProperty("percentage", TAX_PERCENT);
        taxO.addProperty("value", tax);
        o.add("tax", taxO);
        o.addProperty("subtotal", subtotal);
        o.addProperty("total", Math.round((subtotal + tax) * 100) / 100.0);
        o.addProperty("rate", unit);
        o.addProperty("member_discount", 0);
        return o;
    }

    /** participants[i] e-mails: members become user ids, other addresses are kept as guests. */
    private static JsonArray participants(State st, Req r) {
        JsonArray arr = new JsonArray();
        for (String email : r.list("participants")) {
            JsonObject u = st.userByEmail(email);
            if (u != null) arr.add(u.get("user_id").getAsInt());
            else arr.add(email.trim());
        }
        return arr;
    }

    private static JsonElement rsvp(State st, Req r, int status) {
        JsonObject me = r.signedIn();
        JsonObject b = booking(st, r.intParam("booking_id", -1));
        if (!isParticipant(b, me.get("user_id").getAsInt())) throw new ApiError(403, "Not invited", "You are not invited to this booking.");
        if (!b.has("rsvp")) b.add("rsvp", new JsonObject());
        b.getAsJsonObject("rsvp").addProperty(String.valueOf(me.get("user_id").getAsInt()), status);
        return new JsonPrimitive(true);
    }

    static int rsvpOf(JsonObject b, int userId) {
        if (!b.has("rsvp")) return 1;
        return num(b.getAsJsonObject("rsvp"), String.valueOf(userId), 1);
    }

    /**
     * The desk areas (group_by=booking_group) with at least the wanted number of free desks (available_workspaces,
     * at least 1): how many are free, and as "workspaces" the wanted number of them, earliest free first.
     */
    private static JsonArray areas(State st, java.util.Map<Integer, List<JsonObject>> areaDesks, int wanted) {
        JsonArray areas = new JsonArray();
        for (JsonObject g : st.bookingGroups) {
            List<JsonObject> desks = areaDesks.getOrDefault(num(g, "booking_group_id", -1), new ArrayList<>());
            if (desks.size() < Math.max(1, wanted)) continue;
            desks.sort((a, b) -> a.getAsJsonObject("available").get("start").getAsString().compareTo(b.getAsJsonObject("available").get("start").getAsString()));
            JsonObject area = new JsonObject();
            area.addProperty("booking_group_id", num(g, "booking_group_id", -1));
            area.addProperty("name", str(g, "name"));
            area.addProperty("description", str(g, "description"));
            area.addProperty("available_workspaces", desks.size());
            area.add("workspaces", StandInServer.GSON.toJsonTree(desks.subList(0, Math.max(1, wanted))));
            areas.add(area);
        }
        return areas;
    }

    private static JsonObject availability(JsonObject ws, long start, long end, int free) {
        JsonObject o = new JsonObject();
        o.addProperty("ws_id", ws.get("ws_id").getAsInt());
        if (ws.has("booking_group_id")) o.addProperty("booking_group_id", num(ws, "booking_group_id", -1));
        o.addProperty("name", str(ws, "title"));
        o.addProperty("title", str(ws, "title"));
        JsonObject times = new JsonObject();
        times.addProperty("start", format(start));
        times.addProperty("end", format(end));
        o.add("available", times);
        JsonObject image = new JsonObject();
        String url = State.image("ws-" + str(ws, "image"));
        for (String k : new String[]{"xlarge", "large", "xlarge_2x", "medium", "thumb"}) image.addProperty(k, url);
        o.add("image", image);
        o.addProperty("available_workspaces", free);
        o.addProperty("minimum_booking", ws.get("minimum_booking").getAsDouble());
        o.addProperty("maximum_booking", ws.get("maximum_booking").getAsDouble());
        // No maximum (0) is left out: ResourceAvailability.maximumBooking is null then, not a cap of 0 h.
        if (ws.get("maximum_booking").getAsDouble() <= 0) o.add("maximum_booking", JsonNull.INSTANCE);
        o.addProperty("24hour_booking", ws.get("24hour_booking").getAsBoolean());
        o.addProperty("max_future_days", num(ws, "max_future_days", 30));
        o.addProperty("capacity", num(ws, "capacity", 1));
        o.addProperty("description", str(ws, "description"));
        return o;
    }

    private static JsonObject bookingList(State st, List<JsonObject> bookings, JsonObject me) {
        JsonArray arr = new JsonArray();
        for (JsonObject b : bookings) arr.add(bookingJson(st, b, me));
        JsonObject o = new JsonObject();
        o.add("bookings", arr);
        return o;
    }

    /** A booking as BookingInfo(JSONObject) and BookingInfoWithUserInfo(JSONObject) read it. */
    static JsonObject bookingJson(State st, JsonObject b, JsonObject me) {
        JsonObject ws = st.workspace(num(b, "ws_id", -1));
        JsonObject owner = st.userById(num(b, "user_id", -1));
        long in = b.get("check_in").getAsLong();
        long out = b.get("check_out").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("booking_id", b.get("booking_id").getAsInt());
        o.addProperty("title", str(b, "title"));
        o.addProperty("body", str(b, "body"));
        if (b.has("invoice_type")) o.addProperty("invoice_type", str(b, "invoice_type"));
        o.addProperty("user_id", num(b, "user_id", -1));
        o.addProperty("ws_id", num(b, "ws_id", -1));
        o.addProperty("ws_name", ws == null ? "" : str(ws, "title"));
        o.addProperty("duration", (out - in) / 3600.0);
        o.addProperty("check_in_timestamp", in);
        o.addProperty("check_out_timestamp", out);
        o.addProperty("status", num(b, "status", ACTIVE));
        o.addProperty("image_large", ws == null ? "" : State.image("ws-" + str(ws, "image")));
        JsonObject price = ws == null ? new JsonObject() : price(ws, out - in, b.has("plan_id"));
        o.addProperty("total", price.has("total") ? price.get("total").getAsDouble() : 0);
        o.addProperty("total_local", price.has("total") ? price.get("total").getAsDouble() : 0);
        if (b.has("plan_id")) {
            JsonObject plan = st.plan(b.get("plan_id").getAsInt());
            if (plan != null) {
                JsonObject p = new JsonObject();
                p.addProperty("plan_id", plan.get("plan_id").getAsInt());
                p.addProperty("name", str(plan, "name"));
                p.addProperty("type", "member");
                p.addProperty("credit_used", (out - in) / 86400.0);
                o.add("plan", p);
            }
        }
        if (ws != null) {
            JsonObject w = new JsonObject();
            w.addProperty("ws_id", ws.get("ws_id").getAsInt());
            w.addProperty("name", str(ws, "title"));
            w.addProperty("booked_as", str(ws, "booked_as"));
            w.addProperty("maximum_booking", ws.get("maximum_booking").getAsDouble());
            w.addProperty("location_id", num(ws, "location_id", -1));
            o.add("workspace", w);
        }
        JsonArray parts = new JsonArray();
        if (b.has("participants")) {
            for (JsonElement p : b.getAsJsonArray("participants")) {
                JsonObject part = new JsonObject();
                if (p.getAsJsonPrimitive().isNumber()) {
                    JsonObject u = st.userById(p.getAsInt());
                    if (u == null) continue;
                    part.addProperty("user_id", p.getAsInt());
                    part.addProperty("name", str(u, "name"));
                    part.addProperty("surname", str(u, "surname"));
                    part.addProperty("email", str(u, "email"));
                    JsonObject img = new JsonObject();
                    img.addProperty("thumb", State.userImage(u));
                    img.addProperty("xlarge", State.userImage(u));
                    part.add("image", img);
                    int status = rsvpOf(b, p.getAsInt());
                    part.addProperty("status", status);
                    part.addProperty("status_text", status == 2 ? "Attending" : status == 3 ? "Not attending" : status == 4 ? "Maybe" : "Invited");
                } else {
                    part.addProperty("user_id", -1);
                    part.addProperty("email", p.getAsString());
                    part.addProperty("status", 1);
                    part.addProperty("status_text", "Invited");
                }
                parts.add(part);
            }
        }
        o.add("participants", parts);
        if (b.has("online_meeting") && b.get("online_meeting").getAsBoolean()) {
            JsonObject m = new JsonObject();
            m.addProperty("join_url", "{base}/pages/meeting.html?booking=" + b.get("booking_id").getAsInt());
            m.addProperty("toll_number", "+351 210 000 999");
            m.addProperty("toll_free_number", "");
            m.addProperty("pass_code", String.valueOf(100000 + b.get("booking_id").getAsInt() % 900000));
            o.add("online_meeting", m);
        } else {
            o.add("online_meeting", JsonNull.INSTANCE);
        }
        if (me != null) {
            int uid = me.get("user_id").getAsInt();
            JsonObject inv = new JsonObject();
            boolean ownerIsMe = num(b, "user_id", -1) == uid;
            inv.addProperty("isNotPendingOwner", ownerIsMe);
            inv.addProperty("status", ownerIsMe ? 2 : rsvpOf(b, uid));
            o.add("invitation", inv);
        }
        // BookingInfoWithUserInfo: the organiser.
        if (owner != null) {
            o.addProperty("member_id", State.memberId(owner));
            o.addProperty("user_name", str(owner, "name"));
            o.addProperty("user_surname", str(owner, "surname"));
            o.addProperty("user_image", State.userImage(owner));
        }
        o.addProperty("plan_id", b.has("plan_id") ? b.get("plan_id").getAsInt() : -1);
        return o;
    }
}
