/*
 * Holds one property value record, with every field marked @Expose for Gson, and lets Android pass
 * it between components as a Parcelable. The secondary constructor reads the fields back in
 * exactly the order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Value(
                @Expose val propertyValueId: Int,
                @Expose val propertyOptionId: Int,
                @Expose val propertyId: Int,
                @Expose val referenceId: Int,
                @Expose @SerializedName("value") val _value: String?
) : Parcelable
{

    // Never null for callers: a null _value reads as an empty string.
    val value : String
        get() = _value ?: ""

    // Read order must match writeToParcel (four ints, then the string), or the fields would come
    // back shuffled.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(propertyValueId)
        parcel.writeInt(propertyOptionId)
        parcel.writeInt(propertyId)
        parcel.writeInt(referenceId)
        // Writes value, not _value, so a null _value comes back as "" after a round trip.
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Value> {
        override fun createFromParcel(parcel: Parcel): Value {
            return Value(parcel)
        }

        override fun newArray(size: Int): Array<Value?> {
            return arrayOfNulls(size)
        }
    }
}
