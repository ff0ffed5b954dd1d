/*
 * Holds the medium, large and original URLs of one image, filled by Gson. It is written to a
 * Parcel as three strings in that order.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class ImageUrl(
    @Expose
    val medium: String,
    @Expose
    val large: String,
    @Expose
    val original: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(medium)
        parcel.writeString(large)
        parcel.writeString(original)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the strings back in the order they were written. Any null string makes the non-null
     * assertion throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    companion object CREATOR : Parcelable.Creator<ImageUrl> {
        override fun createFromParcel(parcel: Parcel): ImageUrl {
            return ImageUrl(parcel)
        }

        override fun newArray(size: Int): Array<ImageUrl?> {
            return arrayOfNulls(size)
        }
    }
}
