/*
 * Schedules a one-shot wake-up alarm that starts beacon ranging when it fires. setAlarm cancels
 * the pending alarm for the same broadcast before scheduling, so at most one is pending, and
 * passing NEVER only cancels. onReceive does not reschedule; the next alarm exists only if
 * setAlarm is called again.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

public final class RangingAlarm extends BroadcastReceiver {

    /**
     * Sentinel compared by exact value in setAlarm; passing it cancels without scheduling, so it
     * is never used as a delay.
     */
    public static final long NEVER = 2147483647L;
    public static final long EVERY_FIFTEEN_MINUTES = 1000 * 60 * 15;
    public static final long EVERY_THREE_MINUTES = TimeUnit.MINUTES.toMillis(3);
    public static final long EVERY_FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5);
    public static final long EVERY_TEN_MINUTES = TimeUnit.MINUTES.toMillis(10);
    public static final long EVERY_THIRTY_MINUTES = TimeUnit.MINUTES.toMillis(30);

    /**
     * The interval is stored in the intent, but onReceive does not read it.
     */
    private static final String EXTRA_INTERVAL = "extra:interval";

    @Override public void onReceive(Context context, Intent intent) {
        BeaconsLog.d("Fallback ranging alarm invoked.");
        BeaconsMachine.startBeaconRanging(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setAlarm(Context context, final long interval) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(manager == null) return;

        Intent fallbackIntent = new Intent(context, RangingAlarm.class);
        fallbackIntent.putExtra(EXTRA_INTERVAL, interval);

        // Request code 0 and the same target component make every call resolve to the same
        // PendingIntent, with FLAG_UPDATE_CURRENT replacing its extras; this is what lets cancel
        // remove the alarm set earlier.
        PendingIntent operation =
                PendingIntent.getBroadcast(context, 0, fallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        manager.cancel(operation);
        BeaconsLog.d("Beacon alarm has been cancelled.");

        if(interval == NEVER) return;
        // Elapsed realtime counts from boot including sleep, so wall-clock changes do not move the
        // alarm; with EVERY_FIVE_MINUTES it fires 300000 ms after this call.
        long alarmTime = SystemClock.elapsedRealtime() + interval;

        // From Android M on, setAndAllowWhileIdle lets the alarm fire during Doze idle; older
        // versions use plain set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, operation);
        }else{
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, operation);
        }

        // toMinutes truncates, so an interval under one minute is logged as 0.
        BeaconsLog.d("Beacon alarm for " + TimeUnit.MILLISECONDS.toMinutes(interval) + " minutes has been set!");
    }
}
