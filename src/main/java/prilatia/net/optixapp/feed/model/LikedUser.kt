/*
 * A Gson-mapped user record from the liked-users list, with a subtitle derived from its title and
 * company.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import prilatia.net.optixapp.utilities.AppUtil

data class LikedUser(

    @field:Expose val userId: Int,
    @field:Expose val memberId: Int,
    @field:Expose val name: String,
    @field:Expose val surname: String,
    @field:Expose val company: String,
    @field:Expose val title: String,
    @field:Expose @SerializedName("xlarge_image") val largeImage: String
) {

    val displaySubtitle: String
        get() {
            var display = ""
            if (!AppUtil.isNull(title)) {
                display = title
            }
            // The company wins: when AppUtil.isNull passes both fields, the company overwrites the
            // title. If it rejects both, the subtitle stays empty.
            if (!AppUtil.isNull(company)) display = company

            return display

        }
}
