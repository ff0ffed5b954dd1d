/*
 * Sends selected Timber log calls as JSON events through the Logsene client. Only entries whose
 * tag contains "optix.beacons" pass. Each event carries a level word, the local time, the device
 * ID and the manufacturer plus model, with the device fields captured once when the tree is built
 * through create.
 */
package prilatia.net.optixapp.logging;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sematext.android.Logsene;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.utilities.AppUtil;

import timber.log.Timber;

public class SematextLoggingTree extends Timber.Tree {

    private final Logsene logsene;

    private final String deviceId;
    private final String pushToken;
    private final String model;

    private static final String LOG_TYPE_INFO = "info";
    private static final String LOG_TYPE_WARNING = "warn";
    private static final String LOG_TYPE_ERROR = "error";

    public static SematextLoggingTree create(PrilatiaApplication app){
        return new SematextLoggingTree(app);
    }

    private SematextLoggingTree(PrilatiaApplication app){
        this.deviceId = DeviceMetrics.getDeviceID(app);
        this.logsene = new Logsene(app);
        // Manufacturer and model are joined with one space and sent with every event.
        this.model = Build.MANUFACTURER + " " + Build.MODEL;
        this.pushToken = "secret";
    }

    @Override protected void log(int priority, String tag, String message, Throwable throwable) {

        if(TextUtils.isEmpty(tag) || !tag.contains("optix.beacons")) return;

        // A throwable overrides the priority: only its message is sent, typed as error, and the
        // passed message text is dropped. getMessage may return null, which then becomes the
        // message field.
        if(throwable!=null) {sendLogToSematext(LOG_TYPE_ERROR, throwable.getMessage()); return; }

        // VERBOSE and DEBUG match no case, so they are never sent.
        switch (priority){
            case Log.INFO: sendLogToSematext(LOG_TYPE_INFO, message); break;
            case Log.WARN: sendLogToSematext(LOG_TYPE_WARNING, message); break;
            case Log.ERROR:
            case Log.ASSERT: sendLogToSematext(LOG_TYPE_ERROR, message); break;
        }
    }

    /**
     * Builds one flat JSON object per entry. A JSONException is swallowed, so that entry is
     * skipped with no error reported.
     */
    private void sendLogToSematext(String infoType, String message){
        try{
            JSONObject body = new JSONObject();

            String timestamp = AppUtil.getCurrentLocalDateString();

            body.put("local_timestamp", timestamp);
            body.put("info_type", infoType);
            body.put("device_id", deviceId);
            body.put("device_model", model);
            body.put("message", message);

            logsene.event(body);

        }catch (JSONException e){}
    }
}
