/*
 * Declares the venue state the app stores and reads: the venue ID, the venue logo directory URI,
 * the network flag, and checks for the build variant.
 */
package prilatia.net.optixapp.venue

import android.net.Uri

interface VenueManager {
    fun getVenueId(): Int

    fun setVenueId(id: Int)

    fun getVenueLogoImageDirectoryUri(): Uri

    fun setVenueLogoImageDirectoryUri(uri: Uri)

    fun isNetwork(): Boolean

    fun setNetwork(isNetwork: Boolean)

    fun isVenueSelected(): Boolean

    fun isOptixShowcase(): Boolean

    fun isOptixContainer(): Boolean
}
