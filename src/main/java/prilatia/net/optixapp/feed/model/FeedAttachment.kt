/*
 * Holds one attachment of a feed entry as read from JSON by Gson, where only Expose-marked fields
 * take part, and passes it between components as a Parcel. The raw description and date strings
 * stay nullable as received, and description and the two date getters turn them into usable values
 * when read. The Parcel constructor and writeToParcel must list the fields in the same order,
 * since a Parcel is read back strictly in sequence.
 */
package prilatia.net.optixapp.feed.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

data class FeedAttachment(
        @Expose val type: String,
        @Expose val title: String? = "",
        @Expose @SerializedName("description") val _description: String? = "",
        @Expose val image: Image? = Image(),
        @Expose val url: String = "",
        @Expose @SerializedName("startDate") val _startDate: String? = "",
        @Expose @SerializedName("endDate") val _endDate: String? = "",
        @Expose val height: Int = 0,
        @Expose val width: Int = 0
) : Parcelable {

    /**
     * Never null: a JSON null description reads as an empty string.
     */
    val description: String
        get() = _description ?: ""

    /**
     * Returns null for a missing, empty or unparsable start date; otherwise it returns a Calendar
     * set to the parsed instant, where the text is the date, a literal T, the time to the second,
     * then a numeric offset such as +0100.
     */
    fun getStartDate(): Calendar? {
        val cal = Calendar.getInstance()

        if (_startDate.isNullOrEmpty()) return null

        try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            cal.time = format.parse(_startDate!!)
        } catch (e: ParseException) {
            return null
        }

        return cal
    }

    /**
     * Same parsing rules as getStartDate, applied to the end date.
     */
    fun getEndDate(): Calendar? {
        val cal = Calendar.getInstance()

        if (_endDate.isNullOrEmpty()) return null

        try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            cal.time = format.parse(_endDate!!)
        } catch (e: ParseException) {
            return null
        }

        return cal
    }

    /**
     * Reads fields in writeToParcel's order; a null type or url fails here on the not-null
     * assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable<Image>(Image::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(_description)
        // A missing image is written as an empty one
        dest.writeParcelable(image ?: Image(), flags)
        dest.writeString(url)
        dest.writeString(_startDate)
        dest.writeString(_endDate)
        dest.writeInt(height)
        dest.writeInt(width)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val TYPE_POST = "post"
        const val TYPE_EVENT = "event"
        const val TYPE_ARTICLE = "article"
        const val TYPE_IMAGE = "image"
        const val TYPE_WEBSITE = "website"
        const val TYPE_EXPLORE = "explore"
        const val TYPE_WELCOME = "learn-more"
        const val TYPE_PROFILE = "profile"

        @JvmField
        val CREATOR: Parcelable.Creator<FeedAttachment> = object : Parcelable.Creator<FeedAttachment> {
            override fun createFromParcel(parcel: Parcel): FeedAttachment = FeedAttachment(parcel)

            override fun newArray(size: Int): Array<FeedAttachment?> = arrayOfNulls(size)
        }
    }
}
