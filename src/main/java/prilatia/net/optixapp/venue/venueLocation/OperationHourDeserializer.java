/*
 * Converts one location JSON object into a VenueLocation in two passes. First, a Gson that reads
 * only @Expose fields, with lower-case-underscore naming, fills the plain fields. Then the "hours"
 * array is turned by hand into a map of OperationHour keyed by weekday. Each entry's 12-hour clock
 * strings become minutes since midnight. An entry whose times are not in "h:mm AM" or "h:mm PM"
 * form is stored as closed with both times set to -1. An empty hours array makes the whole parse
 * fail.
 */
package prilatia.net.optixapp.venue.venueLocation;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import prilatia.net.optixapp.dataModels.OperationHour;

public class OperationHourDeserializer implements JsonDeserializer<VenueLocation> {

    @Override
    public VenueLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // The new Gson has no custom adapters registered, so VenueLocation is filled by reflection
        // over its @Expose fields; operationHours carries no @Expose and stays unset until the end
        // of this method.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation().create();

        VenueLocation venueLocation = gson.fromJson(json, VenueLocation.class);

        // Location operation Hours
        Map<Integer, OperationHour> locationOpHoursMap = new HashMap<>();
        // The object must hold "hours" as a JSON array for this line to succeed.
        JsonArray hoursArray = jsonObject.get("hours").getAsJsonArray();

        // A location with no hour entries is rejected outright, and the message names its
        // locationId, rather than being returned with an empty map.
        if (hoursArray.size() == 0) {
            throw new JsonParseException(String.format(
                    Locale.getDefault(),
                    "Location %s does not have any opening hours.",
                    String.valueOf(venueLocation.locationId)));
        }

        for (int i = 0; i < hoursArray.size(); i++) {

            JsonObject opHr = hoursArray.get(i).getAsJsonObject();

            String openDay;
            boolean isClosed = true;
            int shiftId;
            int openAt = -1;
            int closeAt = -1;

            // The SDK week starts on Sunday, the API week starts on Monday
            shiftId = opHr.get("weekday").getAsInt() + 1;
            // Example: weekday 3 becomes shiftId 4, and weekday 7 becomes 8, which wraps to 1.
            if (shiftId == 8) { // if shiftId is Sunday i.e. 8 change it to 1
                shiftId = 1;
            }

            openDay = opHr.get("day").getAsString();
            // Only an "open" value of exactly 1 counts as open. The times below are still parsed
            // for a closed day.
            isClosed = opHr.get("open").getAsInt() != 1;

            // Building the openAt and closeAt
            String[] tempOpenTime = opHr.get("open_time").getAsString().split(" ");
            // Each time is split on a space into a clock part and an AM/PM suffix, so "9:15 AM"
            // gives ["9:15", "AM"].
            String[] tempCloseTime = opHr.get("close_time").getAsString().split(" ");

            // Both times need exactly two parts and an upper-case AM or PM suffix; otherwise the
            // day falls to the closed branch below.
            if (tempOpenTime.length == 2 && tempCloseTime.length == 2
                    && (tempOpenTime[1].compareTo("AM") == 0 || tempOpenTime[1].compareTo("PM") == 0)
                    && (tempCloseTime[1].compareTo("AM") == 0 || tempCloseTime[1].compareTo("PM") == 0) ) {

                String[] openHourParts = tempOpenTime[0].split(":");
                String[] closeHourParts = tempCloseTime[0].split(":");

                // 12 AM is the first hour of the day. Example: "12:30 AM" gives 30 and "9:15 AM"
                // gives 9*60+15 = 555.
                if (tempOpenTime[1].compareTo("AM") == 0) {
                    if (openHourParts[0].compareTo("12") == 0) {
                        openAt = Integer.parseInt(openHourParts[1]);
                    } else {
                        openAt = Integer.parseInt(openHourParts[0]) * 60 + Integer.parseInt(openHourParts[1]);
                    }
                } else if (tempOpenTime[1].compareTo("PM") == 0) {
                    // 12 PM stays as noon, and other PM hours add 12. Example: "12:30 PM" gives
                    // 750 and "5:00 PM" gives 17*60 = 1020.
                    if (openHourParts[0].compareTo("12") == 0) {
                        openAt = Integer.parseInt(openHourParts[0]) * 60 + Integer.parseInt(openHourParts[1]);
                    } else {
                        openAt = (Integer.parseInt(openHourParts[0]) + 12) * 60 + Integer.parseInt(openHourParts[1]);
                    }
                } else {
                    isClosed = true;
                }

                // A close time of exactly "12:00 AM" becomes 1440, the end of the day, so a day
                // that closes at midnight ends after it opens. "12:15 AM" still gives 15.
                if (tempCloseTime[1].compareTo("AM") == 0) {
                    if (closeHourParts[0].compareTo("12") == 0) {
                        if (Integer.parseInt(closeHourParts[1]) == 0) {
                            closeAt = 24 * 60;
                        } else {
                            closeAt = Integer.parseInt(closeHourParts[1]);
                        }
                    } else {
                        closeAt = Integer.parseInt(closeHourParts[0]) * 60 + Integer.parseInt(closeHourParts[1]);
                    }
                } else if (tempCloseTime[1].compareTo("PM") == 0) {
                    // 12 PM is noon, like the open time. Example: "12:00 PM" -> 720.
                    if (closeHourParts[0].compareTo("12") == 0) {
                        closeAt = Integer.parseInt(closeHourParts[0]) * 60 + Integer.parseInt(closeHourParts[1]);
                    } else {
                        closeAt = (Integer.parseInt(closeHourParts[0]) + 12) * 60 + Integer.parseInt(closeHourParts[1]);
                    }
                } else {
                    isClosed = true;
                }
            } else {
                // A malformed time string marks the whole day closed, whatever the "open" field
                // said.
                isClosed = true;
                openAt = -1;
                closeAt = -1;
            }

            // Create an OperationHour and add it to the location operation hours locationOpHoursMap.
            // The key for the locationOpHoursMap is the weekday number
            OperationHour op = new OperationHour(
                    shiftId,
                    openDay,
                    isClosed,
                    openAt,
                    closeAt);

            // Keys run 1 to 7 after the wrap, and a second entry with the same weekday replaces
            // the first.
            locationOpHoursMap.put(shiftId, op);

        }

        // The map is attached after the Gson pass so that the hand-built hours are the ones kept.
        venueLocation.operationHours = locationOpHoursMap;

        return venueLocation;

    }

}
