/*
 * Carries one key/label/message/value rule that Gson deserializes and that is parcelled inside
 * Property's rules list via createTypedArrayList and writeTypedList.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class Rule (

    @Expose
    val key: String,

    @Expose
    val label: String,

    @Expose
    val message: String,

    @Expose
    val value: String

) : Parcelable {

    companion object {

        /**
         * Named rule strings. Nothing in this class compares against them itself.
         */
        const val RULE_OK_STRING = "ok"
        const val RULE_MAX_LENGTH = "maxlength"

        @JvmField
        val CREATOR: Parcelable.Creator<Rule> = object : Parcelable.Creator<Rule> {
            override fun createFromParcel(source: Parcel): Rule = Rule(source)
            override fun newArray(size: Int): Array<Rule?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the four strings in the exact order writeToParcel writes them; any mismatch would swap
     * fields such as message and value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(key)
        writeString(label)
        writeString(message)
        writeString(value)
    }
}
