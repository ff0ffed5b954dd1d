/*
 * Checks how OperationHourDeserializer turns a location's hours entries into minutes since
 * midnight. It parses a one-entry VenueLocation and reads the closing time back.
 */
package prilatia.net.optixapp.venue.venueLocation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a location's opening hours, as the server writes them, become minutes of the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationHourDeserializerTest {

    private static int closingMinutes(String closeTime) {
        String json = "{\"location_id\": 1201, \"hours\": [{\"weekday\": 5, \"day\": \"Saturday\", \"open\": 1,"
                + " \"open_time\": \"9:00 AM\", \"close_time\": \"" + closeTime + "\"}]}";
        VenueLocation location = new GsonBuilder().registerTypeAdapter(VenueLocation.class, new OperationHourDeserializer())
                .create().fromJson(json, VenueLocation.class);
        // The test expects the entry with weekday 5 at index 6 of operationHours.
        return location.operationHours.get(6).closingAtDayMinutes;
    }

    @Test
    public void closingAtNoonEndsTheDayAtNoonAndAtMidnightAtItsEnd() {
        assertEquals(12 * 60, closingMinutes("12:00 PM"));
        // A closing time of 12:00 AM means the end of the day, 1440 minutes, rather than 0, while
        // 12:00 PM gives 720.
        assertEquals(24 * 60, closingMinutes("12:00 AM"));
    }
}
