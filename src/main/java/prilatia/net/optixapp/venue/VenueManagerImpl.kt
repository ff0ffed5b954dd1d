/*
 * Stores venue settings in SharedPreferences and works out the organization ID from the build
 * variant and the network flag. getVenueId is central here. The logo getter and setter key their
 * entry by the venue ID, and isVenueSelected calls getVenueId and checks whether it throws.
 */
package prilatia.net.optixapp.venue

import android.content.SharedPreferences
import android.net.Uri
import prilatia.net.optixapp.utilities.setBoolean
import prilatia.net.optixapp.utilities.setInt
import prilatia.net.optixapp.utilities.setString

class VenueManagerImpl(private val prefs: SharedPreferences) : VenueManager {

    /**
     * Organization ID used by the showcase (demo) app when none has been set.
     */
    private val SHOWCASE_ID = 11857
    /**
     * getInt returns this value when the ID key is absent. A stored ID equal to Integer.MIN_VALUE
     * is therefore treated as unset.
     */
    private val NO_ID = Integer.MIN_VALUE

    override fun getVenueId(): Int {
        return when {
            isOptixShowcase() -> {
                val it = prefs.getInt("optix_organization_id", NO_ID)
                if (it == NO_ID) SHOWCASE_ID else it
            }
            // These builds read the stored ID first. With no stored ID, a network falls back to
            // 20516, while a container build that is not a network throws.
            isOptixContainer() || isNetwork() -> {
                prefs.getInt("optix_organization_id", NO_ID).takeIf { it != NO_ID }
                        ?: if (isNetwork()) 20516
                        else throw IllegalStateException("No Optix organization ID found. App is not set up yet! " +
                        "You must set the ID first before using it.")
            }
            // Fixed organization ID of this build
            else -> 20516
        }
    }

    override fun setVenueId(id: Int) {
        val editor = prefs.edit()
        editor.setInt("optix_organization_id" to id)
        editor.apply()
    }

    override fun getVenueLogoImageDirectoryUri() : Uri {
        return try {
            // The key includes the venue ID, so each venue has its own logo entry. A missing entry
            // gives Uri.EMPTY.
            prefs.getString("optix_organization_logo_" + getVenueId().toString(), null)
                ?.let { Uri.parse(it) } ?: Uri.EMPTY
        } catch (e: IllegalStateException) {
            // getVenueId throws when no ID can be resolved; here that case returns Uri.EMPTY
            // instead.
            Uri.EMPTY
        }
    }

    override fun setVenueLogoImageDirectoryUri(uri: Uri) {
        val editor = prefs.edit()
        // The setter does not catch the IllegalStateException from getVenueId, so a venue ID must
        // be resolvable before this is called.
        editor.setString("optix_organization_logo_" + getVenueId().toString() to uri.toString())
        editor.apply()
    }

    override fun isNetwork() : Boolean {
        return prefs.getBoolean("is_network", false)
    }

    override fun setNetwork(isNetwork:Boolean) {
        val editor = prefs.edit()
        editor.setBoolean("is_network" to isNetwork)
        editor.apply()
    }

    /**
     * Returns false only when getVenueId throws. That happens in the container branch when no ID
     * is stored and the network flag is off.
     */
    override fun isVenueSelected() : Boolean {
        return try {
            getVenueId()
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    // Build variant checks against the application ID
    override fun isOptixShowcase() = "prilatia.net.optixapp.workup" == "prilatia.net.optixapp.demo"

    override fun isOptixContainer() = "prilatia.net.optixapp.workup" == "prilatia.net.optixapp.optix"
}
