/*
 * Builds a bookings group by reading an org.json object by hand instead of through Gson, and its
 * items field carries no @Expose.
 */
package prilatia.net.optixapp.homepage.model

import org.json.JSONObject

class BookingGroup(
    type: String,
    title: String?,
    description: String?,
    linkTarget: String?,
    linkText: String?,
    pinned: Boolean?,
    val items: List<BookingItem>
) : Group(type, title, description, linkTarget, linkText, pinned) {

    companion object {
        fun parseManually(jsonObject: JSONObject): BookingGroup {
            val type = jsonObject.optString("type", "")
            // A JSON null in these text fields reads back as the string "null", so it becomes an
            // empty string; a missing key also yields empty.
            val title = jsonObject.optString("title", "").let { if (it == "null") "" else it }
            val description = jsonObject.optString("description", "").let { if (it == "null") "" else it }
            val linkTarget = jsonObject.optString("link_target", "").let { if (it == "null") "" else it }
            val linkText = jsonObject.optString("link_text", "").let { if (it == "null") "" else it }
            // A missing or non-boolean pinned value reads as false.
            val pinned = jsonObject.optBoolean("pinned", false)

            val itemList = mutableListOf<BookingItem>()
            val itemArray = jsonObject.optJSONArray("items")
            val count = itemArray.length()
            // Each array element becomes one BookingItem, kept in array order.
            for (index in 0 until count) {
                val item = itemArray.getJSONObject(index)
                itemList.add(BookingItem(item))
            }

            return BookingGroup(type, title, description, linkTarget, linkText, pinned, itemList)
        }
    }
}
