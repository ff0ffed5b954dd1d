/*
 * Decides whether the connected network belongs to the venue by comparing its name with the SSID
 * set stored through PersistenceUtil, and returns the answer as a one-item Flowable.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.content.Context

import io.reactivex.Flowable

import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.utilities.PersistenceUtil

class WifiManagementDelegate(val context: Context) {

    private fun getWifiList(context: Context): Flowable<Set<String>> {
        return Flowable.just(PersistenceUtil.getWifiSSIDList(context))
    }

    fun isConnectedToVenueWifi(context: Context, connectedWifi: String): Flowable<Boolean> {
        return getWifiList(context).flatMap { wifiList ->
            BeaconsLog.i("Device has connected to Wifi: $connectedWifi")
            BeaconsLog.d("List of wifi: $wifiList")
            // This is a substring match. A stored entry "Venue" matches a connected name such as
            // "Venue-5G", and an empty stored set always yields false.
            Flowable.just(wifiList.any { connectedWifi.contains(it) })
        }
    }
}
