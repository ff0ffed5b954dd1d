/*
 * Receives a broadcast and, when its action is INTENT_ACTION and its event extra is image_upload,
 * posts an ImageUploadedEvent on RxBus; other intents are ignored.
 */
package prilatia.net.optixapp.utilities.rx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import prilatia.net.optixapp.utilities.Events

class RxBusIntentTransformer: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when {
            (INTENT_ACTION == intent?.action && intent?.getStringExtra("event") == "image_upload") ->
                RxBus.instance().send(Events.ImageUploadedEvent())
        }
    }

    companion object {
        const val INTENT_ACTION = "prilatia.net.optixapp.workup.test.ACTION_TEST_BUS"
    }
}
