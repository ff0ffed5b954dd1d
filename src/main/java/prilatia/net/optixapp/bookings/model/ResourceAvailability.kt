/*
 * Models either a single bookable space or an area of spaces, as parsed by Gson, and gives one
 * uniform view whichever kind the server sent. A record counts as an area when it has a group id
 * but no workspace id. For an area, the computed properties take the title from name, the id from
 * the group id, and the workspace id and image from the first nested space. Availability times
 * come from the record itself or, when it has nested spaces, from the earliest-starting one. Times
 * turns its start and end into localized status text, and its Deserializer must be registered with
 * Gson to parse the date strings.
 */
package prilatia.net.optixapp.bookings.model

import android.content.Context

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Date

import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.Image
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.invalidArg

data class ResourceAvailability(
    @Expose
    @SerializedName("booking_group_id")
    val groupId: Int?,
    @Expose
    @SerializedName("ws_id")
    private val _wsId: Int?,
    @Expose
    @SerializedName("name")
    private val _name: String?,
    @Expose
    @SerializedName("title")
    private val _title: String?,
    @Expose
    @SerializedName("available")
    internal val _times: Times?,
    @Expose
    @SerializedName("image")
    private val _image: Image?,
    @Expose
    @SerializedName("available_workspaces")
    val availableWorkspacesCount: Int?,
    @Expose
    @SerializedName("workspaces")
    private val _workspaces: List<ResourceAvailability>?,
    @Expose
    @SerializedName("minimum_booking")
    val minimumBookingInHours: Float?,
    @Expose
    @SerializedName("maximum_booking")
    val maximumBooking: Float?,
    @Expose
    @SerializedName("24hour_booking")
    val availableAllDay: Boolean?,
    @Expose
    @SerializedName("max_future_days")
    val maxFutureDays: Int?,
    @Expose
    val capacity: Int?,
    @Expose
    val description: String?
){

    // A group (area) has a group id but no workspace id of its own
    private val isGroup: Boolean
        get() = groupId != null && _wsId == null

    /**
     * Example: nested spaces whose times start at 9:00, none and 8:30 yield the 8:30 pair. The
     * branch depends on whether the nested list is null, not on isGroup.
     */
    val times: Times
        get() {
            // For an area, the earliest-starting space supplies the times; spaces with null times
            // are skipped.
            return if (_workspaces == null) _times ?: invalidArg("Resource is not area but does not have any availability data.")
            else _workspaces.mapNotNull { it._times }.sortedBy { it.start }.firstOrNull() ?: invalidArg("Resource is area but does not have any spaces available.")
        }

    val title: String?
        get() = if (isGroup) _name else _title

    /**
     * Yields -1 only for a non-area record that lacks a workspace id, because an area always has a
     * group id.
     */
    val resourceId: Int
        get() = (if (isGroup) groupId else _wsId) ?: -1

    val workspaceId: Int?
        get() = if (isGroup) workspaces?.firstOrNull()?._wsId else _wsId

    val image: Image?
        get() = if (isGroup) workspaces?.firstOrNull()?._image else _image

    /**
     * A single space returns a one-item list of itself, so callers can iterate over both kinds the
     * same way.
     */
    val workspaces: List<ResourceAvailability>?
        get() = if (isGroup) _workspaces else arrayListOf(this)

    data class Times(
        @Expose
        @SerializedName("start")
        val start: Date,
        @Expose
        @SerializedName("end")
        val end: Date
    ) {

        val startTimeInSeconds: Long
            get() = start.time / 1000

        // True once the current time from AppUtil has passed the start.
        fun isAvailable(context: Context): Boolean {
            val now = AppUtil.getCalendarInstance(context)
            return now.timeInMillis > start.time
        }

        fun getAvailableString(context: Context): String {
            val now = AppUtil.getCalendarInstance(context)

            // If the window has already started, a duration over 120 minutes (e.g. 150) gets the
            // plain available text, while 90 minutes gets the until text with that duration. If it
            // has not started, the text shows the start's time of day.
            return if (now.timeInMillis > start.time) {
                val durationInMinutes = ((end.time - start.time) / 1000 / 60).toInt()
                if (durationInMinutes > 120)
                    context.getString(R.string.booking_duration_available)
                else
                    context.getString(
                        R.string.booking_duration_available_until,
                        AppUtil.durationToMidStringMaxTo2Hr(
                            context,
                            durationInMinutes
                        )
                    )
            }
            else
                context.getString(
                    R.string.booking_duration_available_at,
                    AppUtil.timeString(
                        context,
                        AppUtil.getDayMinutes(context, (start.time / 1000).toInt())
                    )
                )
        }

        class Deserializer(private val formatter: DateFormat) : JsonDeserializer<Times> {
            override fun deserialize(
                json: JsonElement?,
                typeOfT: Type?,
                context: JsonDeserializationContext?
            ): Times {

                // Both fields are read as strings and parsed with the injected formatter, so their
                // text must match the formatter's pattern.
                val dateStrings: Pair<String?, String?> = Pair(json?.asJsonObject?.get("start")?.asString,
                                                               json?.asJsonObject?.get("end")?.asString)

                val start = formatter.parse(dateStrings.first)
                val end = formatter.parse(dateStrings.second)

                return Times(start, end)
            }
        }
    }
}
