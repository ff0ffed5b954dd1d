/*
 * Schedules and cancels a single wake-up alarm that starts GPSService for one location check when
 * it fires. Each setAlarm call first cancels the pending alarm, so at most one alarm is armed at a
 * time. stopAlarm cancels without re-arming.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * GPS monitoring alarm.
 */

public final class GPSAlarm extends BroadcastReceiver {

    public static final long EVERY_HALF_HOUR = TimeUnit.MINUTES.toMillis(30);
    public static final long EVERY_ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long EVERY_TWO_HOURS = TimeUnit.HOURS.toMillis(2);
    /**
     * Sentinel passed to setAlarm meaning cancel only. It is compared by value, so an interval of
     * exactly Integer.MAX_VALUE milliseconds can never be scheduled.
     */
    public static final long NEVER = Integer.MAX_VALUE;

    private static final String EXTRA_INTERVAL = "extra:interval";

    @Override
    public void onReceive(Context context, Intent intent) {
        BeaconsLog.i("Geofence alarm has been invoked.");
        GPSService.start(context);
    }

    public static void stopAlarm(Context context) {
        setAlarm(context, NEVER);
    }

    /**
     * Sets the alarm for the next monitoring cycle.
     */
    public static void setAlarm(Context context, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Intent alarmIntent = new Intent(context, GPSAlarm.class);
        alarmIntent.putExtra(EXTRA_INTERVAL, interval);

        // Request code 0 and the same target class give an equal PendingIntent on every call. The
        // cancel below therefore removes whatever alarm was set before, and FLAG_UPDATE_CURRENT
        // swaps in the new interval extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
        BeaconsLog.d("Geofence alarm has been cancelled.");

        if (interval == NEVER) {
            return;
        }

        // The elapsed-realtime base ignores wall-clock changes. For EVERY_ONE_HOUR the trigger is
        // now plus 3,600,000 ms, which the log below shows as 60 minutes.
        long triggerTime = SystemClock.elapsedRealtime() + interval;

        // From API 23 the idle-allowed variant lets the alarm fire while the device is dozing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent);
        }

        BeaconsLog.d("Geofence alarm for " + TimeUnit.MILLISECONDS.toMinutes(interval) + " minutes has been set!");
    }
}
