/*
 * Holds the check-in state for one location. It is Parcelable, so it can be passed through Bundles
 * and Intents.
 */
package prilatia.net.optixapp.user.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CheckIn(
        @Expose val locationId: Int,
        @Expose @SerializedName("has_checkin") val checkedIn: Boolean,
        val message: String? = null
) : Parcelable {

    /**
     * Fields must be read in the same order writeToParcel writes them: id, then the flag as a
     * byte, then the message.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(locationId)
        // The flag is stored as byte 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (checkedIn) 1 else 0)
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CheckIn> {
        override fun createFromParcel(parcel: Parcel): CheckIn = CheckIn(parcel)

        override fun newArray(size: Int): Array<CheckIn?> = arrayOfNulls(size)
    }
}
