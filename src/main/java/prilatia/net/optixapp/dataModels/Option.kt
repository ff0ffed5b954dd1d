package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * One choice of a select or multiple-choice custom property: its id and the text shown for it.
 */
class Option (

    @Expose
    val propertyOptionId: Int,

    @Expose
    val value: String

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
            override fun createFromParcel(source: Parcel): Option = Option(source)
            override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
        }
    }

    /**
     * Field order matches writeToParcel: propertyOptionId, value.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(propertyOptionId)
        writeString(value)
    }
}
