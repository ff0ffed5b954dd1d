/*
 * Builds a VenueManagerImpl over a private SharedPreferences file and exposes the factory as a
 * Context-keyed singleton through SingletonHolder.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import prilatia.net.optixapp.utilities.SingletonHolder

class VenueManagerFactory private constructor(context: Context) {

    val manager: VenueManager

    init {
        val prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE)
        manager = VenueManagerImpl(prefs)
    }

    companion object : SingletonHolder<VenueManagerFactory, Context>(::VenueManagerFactory)
}
