/*
 * Holds a label, description and value that Gson fills from its @Expose fields and that travel
 * between components in a Parcel. createOptionItem turns an instance into an OptionItem.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.adapters.OptionItem

open class PropertySimple(

        @Expose
        val label: String,

        @Expose
        val description: String,

        @Expose
        val value: String

) : Parcelable {

    /**
     * Naming the companion object CREATOR makes it act as the static creator field that the
     * Parcelable contract requires.
     */
    companion object CREATOR : Parcelable.Creator<PropertySimple> {
        override fun createFromParcel(parcel: Parcel): PropertySimple {
            return PropertySimple(parcel)
        }

        override fun newArray(size: Int): Array<PropertySimple?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    /**
     * Passes the label and value along with -1; description is not carried into the item.
     */
    fun createOptionItem () : OptionItem {
        return OptionItem(label, value, -1)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }
}
