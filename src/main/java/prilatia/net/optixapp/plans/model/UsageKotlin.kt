/*
 * Carries usage amounts for a plan or member, plus nested per-member records, as a Parcelable. Its
 * Deserializer reads snake_case JSON keys and turns every object-valued property into a child
 * record through the Gson context, so records may nest.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.android.parcel.Parcelize
import java.lang.reflect.Type

@SuppressLint("ParcelCreator")
@Parcelize
data class UsageKotlin(
    val used: Double?,
    val remaining: Double?,
    val percentageUsed: Double?,

    val memberId: Int?,
    val name: String?,
    val surname: String?,

    val memberUsage: List<UsageKotlin> = emptyList<UsageKotlin>()
) : Parcelable {

    class Deserializer : JsonDeserializer<UsageKotlin> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UsageKotlin {
            try {
                // A null element is rejected here, and a non-object element makes asJsonObject
                // throw.
                val usageObject = json?.asJsonObject ?: throw IllegalArgumentException("Invalid usage object")
                // An absent key gives null instead of an error, so each field stays null when the
                // JSON omits it.
                val used = usageObject.getAsJsonPrimitive("used")?.asDouble
                val remaining = usageObject.getAsJsonPrimitive("remaining")?.asDouble
                val percentageUsed = usageObject.getAsJsonPrimitive("percentage_used")?.asDouble
                val memberId = usageObject.getAsJsonPrimitive("member_id")?.asInt
                val name = usageObject.getAsJsonPrimitive("name")?.asString
                val surname = usageObject.getAsJsonPrimitive("surname")?.asString

                // Every nested JSON object is read as a member usage entry
                val result = mutableListOf<UsageKotlin>()
                usageObject.entrySet().forEach { entry ->
                    val childValue = entry.value
                    // Property names are ignored and only object values count; arrays and
                    // primitives are skipped, and with no object values memberUsage ends up empty.
                    if (childValue is JsonObject) {
                        // Goes back through the Gson context for UsageKotlin, so a child's own
                        // object values become its members in turn; a null result is dropped.
                        val childObj = context?.deserialize<UsageKotlin?>(childValue.asJsonObject,
                                                                          UsageKotlin::class.java)
                        childObj?.let(result::add)
                    }
                }

                return UsageKotlin(used, remaining, percentageUsed, memberId, name, surname, result)
            } catch (t: Throwable) {
                throw t
            }
        }
    }
}
