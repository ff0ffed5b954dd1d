/*
 * Schedules a broadcast back to this receiver through AlarmScheduler. On each delivery it checks
 * that the beacons feature is on and the user is logged in. When both hold, it logs a message and
 * does nothing more.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import javax.inject.Inject
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.services.AlarmScheduler
import prilatia.net.optixapp.user.AuthManager

class BeaconsMonitoringAlarm : BroadcastReceiver() {

    @Inject
    lateinit var authManager: AuthManager

    companion object {

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
         * for this receiver.
         */
        @JvmStatic
        fun set(context: Context, interval: Long) {
            val alarmIntent = PendingIntent.getBroadcast(context, 0, Intent(context, BeaconsMonitoringAlarm::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
            AlarmScheduler.setAlarm(context, interval, alarmIntent)
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context returns before injection, so authManager stays uninitialized.
        if (null == context) {
            return
        }

        // Injection must come before authManager is read; reading the lateinit field first would
        // throw.
        PrilatiaApplication.appComponent(context).inject(this)

        val features = Features.with(context)
        if (features.hasFeature("feature.beacons")) {
            if (authManager.isLoggedIn) {
                BeaconsLog.i("Starting beacon monitoring from beacon monitoring alarm.")
            }
        }
    }

}
