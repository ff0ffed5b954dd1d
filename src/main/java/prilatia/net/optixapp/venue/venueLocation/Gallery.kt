/*
 * Holds one gallery image entry, filled by Gson from the JSON keys image_id, location_id and URL,
 * and it can be passed in a Parcel. writeToParcel and the Parcel constructor must use the same
 * order: two ints, then the nested ImageUrl.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Gallery(

    @Expose
    @SerializedName("image_id")
    val imageId: Int,

    @Expose
    @SerializedName("location_id")
    val location_id: Int,

    @Expose
    @SerializedName("URL")
    val imageUrl: ImageUrl
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageId)
        parcel.writeInt(location_id)
        parcel.writeParcelable(imageUrl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields back in the order they were written. The nested ImageUrl must be present or the
     * non-null assertion throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(ImageUrl::class.java.classLoader)!!
    )

    /**
     * Android uses this CREATOR to rebuild Gallery objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Gallery> {
        override fun createFromParcel(parcel: Parcel): Gallery {
            return Gallery(parcel)
        }

        override fun newArray(size: Int): Array<Gallery?> {
            return arrayOfNulls(size)
        }
    }
}
