/*
 * Holds one plan access entry as a Gson-mapped, parcelable record and turns its raw unit string
 * into a credit unit.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

@SuppressLint("ParcelCreator")
@Parcelize
data class AccessKotlin(
     @Expose val planId: String,
     @Expose val venueId: String,
     @Expose val locationId: String,
     @Expose val name: String,
     @Expose val wsType: String,
     @Expose val wsId: String,
     @Expose val credit: String,
     @SerializedName("unit") @Expose private val _unit: String?,
     @Expose val price: String,
     @Expose val memberDiscount: String?,
     @Expose val workspaceName: String?,
     @Expose val workspaceType: String?,
     @Expose val usage: List<UsageKotlin> = emptyList()
) : Parcelable {
    /**
     * Only the exact strings "hours" and "days" map to HOUR and DAY; null, "hour" or any other
     * value falls back to MONEY.
     */
    val unit: PlanKotlin.CreditUnit
        get() = when (_unit) {
            "hours" -> PlanKotlin.CreditUnit.HOUR
            "days" -> PlanKotlin.CreditUnit.DAY
            else -> PlanKotlin.CreditUnit.MONEY
        }

    /**
     * A null location gives the bare name; otherwise name "Desk" with location "Main" gives "Desk
     * @ Main".
     */
    fun getFullName(location: VenueLocation?): String {
        return if (location == null) {
            name
        } else name + " @ " + location.name
    }
}
