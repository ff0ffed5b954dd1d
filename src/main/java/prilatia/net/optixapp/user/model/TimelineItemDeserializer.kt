/*
 * Chooses the concrete timeline class from the item's type string and lets Gson's context parse
 * the fields. Unknown types fall back to a basic item, and anything unusable becomes an empty
 * item, so every path returns a non-null TimelineItem.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import timber.log.Timber

/**
 * TimelineItemDeserializer decodes the JSON into one of the [TimelineItem]
 * subclasses.
 */
class TimelineItemDeserializer : JsonDeserializer<TimelineItem> {

    /**
     * Returns an EmptyTimelineKotlin instead of throwing when json is null, json is not an object,
     * the context is null or yields null, or parsing fails.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?,
                             context: JsonDeserializationContext?): TimelineItem {
        val emptyTLItem = EmptyTimelineKotlin()
        if (json != null) {
            val jsonObject = if (json.isJsonObject) json.asJsonObject else null
            if (jsonObject != null) {
                val typeElem = jsonObject.get("type")
                // Only a primitive type is read. A missing type, or one given as an object or
                // array, leaves type null and falls through to the basic item.
                val type = if (typeElem != null && typeElem.isJsonPrimitive) typeElem.asString else null
                try {
                    var response: TimelineItem?
                    if (type != null) {
                        // Each branch returns at once. For example, type invoice yields
                        // InvoiceTimelineItem, while an unmatched value such as note leaves the
                        // when and reaches the basic fallback below.
                        when (type) {
                            "systemMessage" -> {
                                response = context?.deserialize(json, SystemMessageTimelineItem::class.java)
                                return response ?: emptyTLItem
                            }
                            "invoice" -> {
                                response = context?.deserialize(json, InvoiceTimelineItem::class.java)
                                return response ?: emptyTLItem
                            }
                            "checkin" -> {
                                response = context?.deserialize(json, CheckinTimelineItem::class.java)
                                return response ?: emptyTLItem
                            }
                            "booking" -> {
                                response = context?.deserialize(json, BookingTimelineItem::class.java)
                                return response ?: emptyTLItem
                            }
                            "issue" -> {
                                response = context?.deserialize(json, ReportedIssueTimelineItem::class.java)
                                return response ?: emptyTLItem
                            }
                        }
                    }
                    // Reached only for a null or unrecognised type.
                    response = context?.deserialize(json, BasicTimelineKotlin::class.java)
                    return response ?: emptyTLItem
                } catch (e: Exception) {
                    // A corrupted entry is logged and replaced by the empty item rather than
                    // passing the exception to the caller.
                    Timber.e(e, "Corrupted timeline item. Skipping.")
                    return emptyTLItem
                }
            }
        }
        return emptyTLItem
    }
}
