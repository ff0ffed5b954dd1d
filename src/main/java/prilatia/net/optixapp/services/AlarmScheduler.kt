/*
 * Schedules one wake-up alarm for a PendingIntent a given number of milliseconds from now, and
 * defines common delays plus a NEVER value. Each call replaces the intent's earlier alarm, since
 * that is cancelled first.
 */
package prilatia.net.optixapp.services

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.SystemClock
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import java.util.concurrent.TimeUnit

class AlarmScheduler {

    companion object {

        //cancel by intent first before schedule
        @JvmStatic
        @TargetApi(23)
        fun setAlarm(context: Context,
                     interval: Long,
                     intent: PendingIntent) {
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first means passing NEVER just clears any pending alarm for this intent.
            alarmMgr.cancel(intent)
            if (interval == AlarmScheduler.NEVER) {
                return
            }
            // Elapsed realtime keeps counting in deep sleep; with EVERY_FIVE_MINUTES the alarm
            // fires once, 300000 ms from now, so repeating needs another call.
            val ti = SystemClock.elapsedRealtime() + interval
            // From API 23 the alarm may still fire while the device idles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, ti, intent)
            } else {
                alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, ti, intent)
            }
        }

        @JvmField
        var NEVER: Long = Int.MAX_VALUE.toLong()
        @JvmField
        val EVERY_THREE_MINUTES = TimeUnit.MINUTES.toMillis(3)
        @JvmField
        val EVERY_FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)
        @JvmField
        val EVERY_TEN_MINUTES = TimeUnit.MINUTES.toMillis(10)
        @JvmField
        val EVERY_FIFTEEN_MINUTES = 15*60*1000L
        @JvmField
        val EVERY_HOUR = TimeUnit.HOURS.toMillis(1)

    }

}
