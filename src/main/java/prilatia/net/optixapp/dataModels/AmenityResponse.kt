/*
 * Wraps the paid and free amenity lists of one response. It parcels them as two typed lists and
 * reads them back in the same order, paid and then free.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class AmenityResponse(
        @Expose val paid: List<Amenity>?,
        @Expose val free: List<Amenity>?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.createTypedArrayList(Amenity.CREATOR),
            source.createTypedArrayList(Amenity.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(paid)
        writeTypedList(free)
    }

    /**
     * The companion object is itself the creator, so it is reached as AmenityResponse.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<AmenityResponse> {
        override fun createFromParcel(source: Parcel): AmenityResponse = AmenityResponse(source)
        override fun newArray(size: Int): Array<AmenityResponse?> = arrayOfNulls(size)
    }
}
