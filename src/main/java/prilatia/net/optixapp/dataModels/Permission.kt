package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * Whether a custom property is allowed where referenceType names (e.g. "venues_members");
 * isAllowed is 1 when it is.
 */
class Permission (

    @Expose
    val referenceType: String,

    @Expose
    val isAllowed: Int

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permission> = object : Parcelable.Creator<Permission> {
            override fun createFromParcel(source: Parcel): Permission = Permission(source)
            override fun newArray(size: Int): Array<Permission?> = arrayOfNulls(size)
        }
    }

    /**
     * Field order matches writeToParcel: referenceType, isAllowed.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(referenceType)
        writeInt(isAllowed)
    }
}
