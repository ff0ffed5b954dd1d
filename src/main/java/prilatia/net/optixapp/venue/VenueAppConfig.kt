/*
 * Holds a venue's logo URL and network flag, filled either by Gson through the annotated fields or
 * from a JSONObject.
 */
package prilatia.net.optixapp.venue

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class VenueAppConfig(
    @Expose @SerializedName("logo_url") val logoUrl: String?,
    @Expose @SerializedName("is_network") val isNetwork: Int?
) {
    /**
     * Missing keys yield optString's and optInt's defaults rather than null, so isNetwork() then
     * returns false.
     */
    constructor(json: JSONObject) : this(json.optString("logo_url"), json.optInt("is_network"))

    /**
     * Only the value 1 counts as a network; null, 0 or any other number gives false.
     */
    fun isNetwork(): Boolean = isNetwork != null && isNetwork == 1
}
