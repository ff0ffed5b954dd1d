/*
 * Checks how APIService.handleJsonResult turns a raw reply body into calls on an APIResponse
 * listener. A recorder writes each call into one buffer, either as "ok" plus the response object
 * or as code|title|subtitle, and each test compares that text.
 */
package prilatia.net.optixapp.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How APIService sorts a server reply into success and the error parts the app shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APIServiceTest {

    private final StringBuilder seen = new StringBuilder();
    private final APIResponse recorder = new APIResponse() {
        @Override public void apiResponse(JSONObject response, String requestId) {
            seen.append("ok ").append(response.optJSONObject("response"));
        }
        @Override public void apiError(int code, String title, String subtitle, String requestId) {
            seen.append(code).append('|').append(title).append('|').append(subtitle);
        }
    };

    private String handle(String body) {
        // Cleared first so each handle call shows only the callbacks from its own body.
        seen.setLength(0);
        APIService.getInstance(RuntimeEnvironment.getApplication()).handleJsonResult(body, recorder);
        // Runs work posted to the main looper, so a callback the service delivers there reaches
        // the buffer before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
        return seen.toString();
    }

    @Test
    public void statusCodeInTheBodyDecidesSuccess() {
        // A body status of 201 counts as success, and only the inner response object is recorded.
        assertEquals("ok {\"id\":7}", handle("{\"status\":{\"code\":201,\"message\":\"Created\"},\"response\":{\"id\":7}}"));
    }

    @Test
    public void serverErrorCarriesStatusMessageAndResponseMessage() {
        assertEquals("401|Unauthorized|Wrong password",
                handle("{\"status\":{\"code\":401,\"message\":\"Unauthorized\"},\"response\":{\"message\":\"Wrong password\"}}"));
        // With no response object the subtitle is an empty string, not null, which the recorder
        // would write as "null".
        assertEquals("404|Not found|", handle("{\"status\":{\"code\":404,\"message\":\"Not found\"}}"));
    }

    @Test
    public void replyWithoutStatusIsAnInvalidResponse() {
        assertEquals("-1|Unexpected Error|Invalid response", handle("{\"response\":{}}"));
        assertEquals("-1|Unexpected Error|Invalid response", handle("not json"));
    }
}
