/*
 * Holds a feed author, parsed by Gson and passed around as a Parcelable, and turns its optional
 * name, title and company into a short name and a subtitle.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.separate

@SuppressLint("ParcelCreator")
@Parcelize
data class Person(
    @SerializedName("user_id") @Expose val userId: Int,
    @Expose val memberId: Int?,
    @SerializedName("name") @Expose val firstName: String?,
    @Expose val surname: String?,
    @Expose val images: PersonImages,
    @Expose private val title: String?,
    @Expose val company: String?
    ) : Parcelable {

    /**
     * With a surname, passes the first name and the surname's upper-cased first letter to separate
     * with a space, so Anna and smith give Anna and S; otherwise returns the first name or an
     * empty string.
     */
    val displayName: String get() {
		if(!surname.isNullOrEmpty()) {
			val surnameInitial = surname.substring(0, 1).uppercase()
			return separate(arrayOf(firstName,surnameInitial), " ") ?: ""
		} else {
			return firstName ?: ""
		}
    }

    /**
     * Company is checked last, so it replaces title when both pass AppUtil.isNull; when neither
     * passes, the result is empty.
     */
    val displaySubtitle: String get() {
        var source = ""

        if(!AppUtil.isNull(title)) {
            source = title ?: ""
        }
        if(!AppUtil.isNull(company)) {
            source = company ?: ""
        }
        return source
    }
}
