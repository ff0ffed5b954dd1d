/*
 * Started service that hands a "link" string extra to GenericPushMessage.openSharedDeepLinks;
 * getIntent builds the start intent and binding is refused.
 */
package prilatia.net.optixapp.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import prilatia.net.optixapp.notifications.GenericPushMessage

class GenericNotificationDeepLinkService : Service() {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder? {
        throw IllegalArgumentException("Not possible to bind.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val link = intent?.getStringExtra("link")
        link?.let {
            GenericPushMessage.openSharedDeepLinks(it, applicationContext)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        @JvmStatic fun getIntent(context: Context, link: String?): Intent {
            return Intent(context, GenericNotificationDeepLinkService::class.java).apply {
                // A null link is stored as an empty string, so the let block in onStartCommand
                // runs for it as well.
                putExtra("link", link ?: "")
            }
        }
    }
}
