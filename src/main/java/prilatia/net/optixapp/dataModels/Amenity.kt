/*
 * Holds one amenity that Gson parses from the JSON keys amenity_id, amenity and description. It
 * maps the amenity's id to a drawable icon and is Parcelable, so it can be passed between Android
 * components. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them: id, then name, then description.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import prilatia.net.optixapp.R

data class Amenity (
        @SerializedName("amenity_id") @Expose val amenityId: Int,
        @SerializedName("amenity") @Expose val amenityName: String,
        @Expose val description: String): Parcelable {

    /**
     * These constants are compared against amenityId, so the id also serves as the amenity type.
     */
    companion object {
        const val AMENITY_TYPE_CUSTOM = 0
        const val AMENITY_TYPE_CATERING = 1
        const val AMENITY_TYPE_DRINK = 2
        const val AMENITY_TYPE_RESTAURANT = 3
        const val AMENITY_TYPE_KITCHEN = 4
        const val AMENITY_TYPE_24HOUR = 5
        const val AMENITY_TYPE_PHONE_BOOTH = 6
        const val AMENITY_TYPE_WIFI = 7
        const val AMENITY_TYPE_MAIL = 8
        const val AMENITY_TYPE_WHEELCHAIR = 9
        const val AMENITY_TYPE_LOCKERS = 10
        const val AMENITY_TYPE_MEETING_ROOM = 11
        const val AMENITY_TYPE_PET = 12

        @JvmField
        val CREATOR: Parcelable.Creator<Amenity> = object : Parcelable.Creator<Amenity> {
            override fun createFromParcel(source: Parcel): Amenity = Amenity(source)
            override fun newArray(size: Int): Array<Amenity?> = arrayOfNulls(size)
        }
    }

    /**
     * Computed on every read. Catering and 24-hour share one icon. Any id that is not listed,
     * including AMENITY_TYPE_CUSTOM (0), falls back to the other-hazard drawable.
     */
    val amenityIcon: Int
    get() = when (amenityId) {
        AMENITY_TYPE_CATERING, AMENITY_TYPE_24HOUR -> R.drawable.ic_amenity_catering
        AMENITY_TYPE_DRINK -> R.drawable.ic_amenity_coffee
        AMENITY_TYPE_RESTAURANT -> R.drawable.ic_amenity_restaurant
        AMENITY_TYPE_KITCHEN -> R.drawable.ic_amenity_kitchen
        AMENITY_TYPE_PHONE_BOOTH -> R.drawable.ic_amenity_phone
        AMENITY_TYPE_WIFI -> R.drawable.ic_amenity_wifi
        AMENITY_TYPE_MAIL -> R.drawable.ic_amenity_mail
        AMENITY_TYPE_WHEELCHAIR -> R.drawable.ic_amenity_accessible
        AMENITY_TYPE_LOCKERS -> R.drawable.ic_amenity_locker
        AMENITY_TYPE_MEETING_ROOM -> R.drawable.ic_amenity_meeting
        AMENITY_TYPE_PET -> R.drawable.ic_amenity_pets
        else -> R.drawable.ic_issue_other_hazard
    }

    /**
     * The read order must match writeToParcel exactly, or the name and description would be
     * swapped.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(amenityId)
        writeString(amenityName)
        writeString(description)
    }
}
