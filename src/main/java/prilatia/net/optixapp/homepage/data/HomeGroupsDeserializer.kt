/*
 * Turns one homepage group JSON object into a Group by reading its "type" string and handing the
 * same JSON back to Gson as the matching concrete class. Booking groups are the exception: they
 * are rebuilt as an org.json object and parsed by BookingGroup.parseManually. Null input,
 * non-object input, a missing or non-primitive type, an unknown type or a missing deserialization
 * context all yield the shared invalid group.
 */
package prilatia.net.optixapp.homepage.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.json.JSONObject

import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.ArticlesGroup
import prilatia.net.optixapp.homepage.model.BookableGroup
import prilatia.net.optixapp.homepage.model.BookingGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.InvalidGroup
import prilatia.net.optixapp.homepage.model.ProfileGroup
import prilatia.net.optixapp.homepage.model.SectionGroup

class HomeGroupsDeserializer : JsonDeserializer<Group> {
    /**
     * A single InvalidGroup instance, returned for every group that cannot be deserialized.
     */
    val invalid = InvalidGroup()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Group {
        if (json == null) return invalid

        val jsonObject = json.takeIf { it.isJsonObject }?.asJsonObject ?: return invalid
        // A missing or non-primitive "type" becomes "unknown", which matches no branch below and
        // so yields invalid.
        val type = jsonObject["type"]?.takeIf { it.isJsonPrimitive }?.asString ?: "unknown"

        // The three profile layouts all map to ProfileGroup, and the bookings branch converts the
        // Gson tree to a string and back into a JSONObject.
        return when (type) {
            "articles" -> context?.deserialize(json, ArticlesGroup::class.java) ?: invalid
            "actions" -> context?.deserialize(json, ActionsGroup::class.java) ?: invalid
            "profile-thumbnail", "profile-card", "profile-list" -> context?.deserialize(json, ProfileGroup::class.java) ?: invalid
            "section" -> context?.deserialize(json, SectionGroup::class.java) ?: invalid
            "bookable" -> context?.deserialize(json, BookableGroup::class.java) ?: invalid
            "bookings" -> BookingGroup.parseManually(JSONObject(jsonObject.toString()))
            else -> invalid
        }
    }
}
