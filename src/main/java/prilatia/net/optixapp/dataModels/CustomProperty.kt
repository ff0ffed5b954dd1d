/*
 * A Gson-parsed group of custom properties with a label, a sort order and a reference type, made
 * Parcelable for passing between Android components. Fields are parceled in declaration order, and
 * the nested properties are parceled as a typed list through Property.CREATOR. The label also
 * titles a list header through createHeaderItem.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.adapters.HeaderItem

data class CustomProperty(
    @Expose val propertyGroupId: Int,
    @Expose val referenceType: String,
    @Expose val label: String,
    @Expose val order: Int,
    @Expose val properties: List<Property>?
) : Parcelable {

    companion object {
        const val REFERENCE_TYPE_MEMBER = "venues_members"

        @JvmField val CREATOR: Parcelable.Creator<CustomProperty> = object : Parcelable.Creator<CustomProperty> {
            override fun createFromParcel(source: Parcel): CustomProperty = CustomProperty(source)
            override fun newArray(size: Int): Array<CustomProperty?> = arrayOfNulls(size)
        }
    }

    /**
     * Must read in exactly the order that writeToParcel writes: id, reference type, label, order,
     * then properties.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.createTypedArrayList(Property.CREATOR)
    )

    fun createHeaderItem() = HeaderItem(label)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(propertyGroupId)
        writeString(referenceType)
        writeString(label)
        writeInt(order)
        writeTypedList(properties)
    }
}
