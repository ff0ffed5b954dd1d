package prilatia.net.optixapp.dataModels

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type

import kotlinx.android.parcel.Parcelize

/**
 * The sizes the server serves one picture in (a workspace's, a member's...). Any size may be
 * missing. The server's "large" size is the vga one and "thumb" the thumbnail.
 */
@Parcelize @SuppressLint("ParcelCreator")
data class Image(
    @field:Expose @SerializedName("xlarge") val original: String? = null,
    @field:Expose @SerializedName("large") val vga: String? = null,
    @field:Expose @SerializedName("xlarge_2x") val retina: String? = null,
    @field:Expose @SerializedName("medium") val medium: String? = null,
    @field:Expose @SerializedName("thumb") val thumbnail: String? = null
) : Parcelable {

    val large: String?
        get() = vga

    val thumb: String?
        get() = thumbnail

    fun hasMedium(): Boolean = !medium.isNullOrEmpty()

    /**
     * Reads the sizes from the image object. Where the server has no image it sends something
     * else than an object (false, "" or []), which gives no Image (null) instead of failing the
     * whole reply.
     */
    class Deserializer : JsonDeserializer<Image?> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?,
                                 context: JsonDeserializationContext?): Image? {
            if (json == null || !json.isJsonObject) return null
            val jsonObject = json.asJsonObject
            return Image(
                original = jsonObject.stringOrNull("xlarge"),
                vga = jsonObject.stringOrNull("large"),
                retina = jsonObject.stringOrNull("xlarge_2x"),
                medium = jsonObject.stringOrNull("medium"),
                thumbnail = jsonObject.stringOrNull("thumb"))
        }

        private fun JsonObject.stringOrNull(key: String): String? {
            val element = get(key)
            return if (element == null || !element.isJsonPrimitive) null else element.asString
        }
    }
}
