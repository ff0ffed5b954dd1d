/*
 * Holds one key/value validation pair. Property.isRequired scans these pairs for key "required"
 * with value "true". Instances are parcelled inside Property's validations list.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class Validation (
    @Expose
    val key: String,

    @Expose
    val value: String
) : Parcelable {

    companion object {

        /**
         * The key Property.isRequired looks for; its value must be the string "true" to count.
         */
        const val VALIDATION_PROPERTY_REQUIRED = "required"

        @JvmField
        val CREATOR: Parcelable.Creator<Validation> = object : Parcelable.Creator<Validation> {
            override fun createFromParcel(source: Parcel): Validation = Validation(source)
            override fun newArray(size: Int): Array<Validation?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads key, then value, mirroring the order in writeToParcel.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(key)
        writeString(value)
    }
}
