/*
 * Keeps booking specs in an in-memory pool keyed by integer ids, and gives out a fresh id whenever
 * a spec is created or edited. A new spec holds only a start time and booking type. An Editor
 * collects changed fields through a lambda, and saving copies the stored spec with those changes
 * into a new pool entry while the old entry stays as it was. The companion helpers turn minutes
 * into seconds and work out an end time from the start, the duration and the default flags.
 */
package prilatia.net.optixapp.bookings

import android.content.Context
import android.util.SparseArray

import java.util.Random
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource

class BookingPlanner(private val timeSource: TimeSource) {

    /**
     * Maps spec ids to specs. The shown code only adds entries and never removes them, so every
     * saved version stays readable by its own id.
     */
    private val pool = SparseArray<BookingSpec>()

    /**
     * Immutable snapshot of one booking search or request; a null field means that value has not
     * been set yet.
     */
    data class BookingSpec(
        val startTimeInSeconds: Int,
        val bookingType: String,
        val endTimeInSeconds: Int? = null,
        val durationInSeconds: Int? = null,
        val selectedResource: ResourceAvailability? = null,
        val capacity: Int? = null,
        val paymentMethod: BookingPaymentMethod? = null,
        val costs: BookingCost? = null,
        val title: String? = null,
        val notes: String? = null,
        val participants: List<String>? = null,
        val defaultStartTime: Boolean? = null,
        val defaultEndTime: Boolean? = null,
        val skypeMeeting: Boolean? = null,
        val amenities: ArrayList<Int>? = null,
        val lowHourlyPrice: Int? = null,
        val highHourlyPrice: Int? = null,
        val searchTitle: String? = null,
        val onlyFavorite: Boolean? = null
    )

    private fun newSpec(startTime: Int, bookingType: String): Int {
        val bookingSpecId = generatePoolId()
        pool.put(bookingSpecId, BookingSpec(startTime, bookingType))
        return bookingSpecId
    }

    fun newRoomSpec(startTime: Int): Int {
        return newSpec(startTime, Workspace.BOOKING_TYPE_ROOM)
    }

    fun newDeskSpec(startTime: Int): Int {
        return newSpec(startTime, Workspace.BOOKING_TYPE_DESK)
    }

    @Throws(BookingSpecExpiredException::class)
    fun getSpec(specId: Int): BookingSpec {
        // A missing id makes this throw, both for callers and inside Editor.save, before anything
        // new is written.
        return pool[specId] ?: throw BookingSpecExpiredException(specId)
    }

    fun editor(bookingSpecId: Int): Editor {
        return Editor(this, bookingSpecId)
    }

    private fun generatePoolId(): Int {
        // Ids start from the current second minus 0..99 and step past any id already in the pool,
        // so each spec gets its own id.
        var id = timeSource.currentTimeSeconds() - Random().nextInt(100)
        while (pool.indexOfKey(id) >= 0) id++
        return id
    }

    /**
     * Every property starts as null, and null means "keep the stored value". So an editor cannot
     * reset a field to null, except durationInSeconds, which is dropped when defaultEndTime is set
     * to true.
     */
    class Editor(private val planner: BookingPlanner, private val specId: Int) {
        var startTimeInSeconds: Int? = null
        var endTimeInSeconds: Int? = null
        var durationInSeconds: Int? = null
        var selectedResource: ResourceAvailability? = null
        var capacity: Int? = null
        var paymentMethod: BookingPaymentMethod? = null
        var costs: BookingCost? = null
        var title: String? = null
        var notes: String? = null
        var participants: List<String>? = null
        var defaultStartTime: Boolean? = null
        var defaultEndTime: Boolean? = null
        var skypeMeeting: Boolean? = null
        var amenities: ArrayList<Int>? = null
        var lowHourlyPrice: Int? = null
        var highHourlyPrice: Int? = null
        var searchTitle: String? = null
        var onlyFavorite: Boolean? = null

        /**
         * Runs the lambda with this editor as its receiver, then saves. The returned id names the
         * edited copy; the specId this editor was built with still points to the unedited version,
         * so callers must switch to the returned id.
         */
        fun edit(func: Editor.() -> Unit): Int {
            func(this)
            return save()
        }

        private fun save(): Int {
            val spec = planner.getSpec(this.specId)
            val specId = planner.generatePoolId()

            val newStartTime = startTimeInSeconds ?: spec.startTimeInSeconds
            val newEndTime = endTimeInSeconds ?: spec.endTimeInSeconds
            // If defaultEndTime is set to true and no duration is given, the stored duration is
            // cleared, because the end time then comes from the calendar default rather than start
            // plus duration. An explicitly set durationInSeconds still takes priority.
            val newDuration = durationInSeconds ?: if (defaultEndTime == true) null else spec.durationInSeconds
            val newSelectedResource = selectedResource ?: spec.selectedResource
            val newCapacity = capacity ?: spec.capacity
            val newPaymentMethod = paymentMethod ?: spec.paymentMethod
            val newCosts = costs ?: spec.costs
            val newTitle = title ?: spec.title
            val newNotes = this.notes ?: spec.notes
            val newParticipants = participants ?: spec.participants
            val newDefaultStartTime = defaultStartTime ?: spec.defaultStartTime
            val newDefaultEndTime = defaultEndTime ?: spec.defaultEndTime
            val newSkypeMeeting = skypeMeeting ?: spec.skypeMeeting
            val newAmenities = amenities ?: spec.amenities
            val newLowHourlyPrice = lowHourlyPrice ?: spec.lowHourlyPrice
            val newHighHourlyPrice = highHourlyPrice ?: spec.highHourlyPrice
            val newSearchTitle = searchTitle ?: spec.searchTitle
            val newOnlyFavorite = onlyFavorite ?: spec.onlyFavorite

            val newSpec = spec.copy(
                startTimeInSeconds = newStartTime,
                endTimeInSeconds = newEndTime,
                durationInSeconds = newDuration,
                selectedResource = newSelectedResource,
                capacity = newCapacity,
                paymentMethod = newPaymentMethod,
                costs = newCosts,
                title = newTitle,
                notes = newNotes,
                participants = newParticipants,
                defaultStartTime = newDefaultStartTime,
                defaultEndTime = newDefaultEndTime,
                skypeMeeting = newSkypeMeeting,
                amenities = newAmenities,
                lowHourlyPrice = newLowHourlyPrice,
                highHourlyPrice = newHighHourlyPrice,
                searchTitle = newSearchTitle,
                onlyFavorite = newOnlyFavorite
            )

            // The new spec goes under a new id. The original spec is not overwritten, so an editor
            // can be saved more than once from the same base.
            planner.pool.put(specId, newSpec)
            return specId
        }
    }


    companion object {

        fun durationMinuteToSeconds(durationInMinute: Int): Int? {
            // Zero or negative minutes give null, meaning no duration. For example, 90 gives 5400
            // and 0 gives null.
            return if (durationInMinute > 0) durationInMinute * 60 else null
        }

        fun calculateEndTime(context: Context, bookingType: String, startTimeInSeconds: Int,
                             durationInSeconds: Int?, defaultStartTime: Boolean?,
                             defaultEndTime: Boolean?): Int {
            val startCalendar = AppUtil.getCalendarInstance(context, startTimeInSeconds, 60 * 24)

            // With defaultEndTime true, any booking type takes the calendar time; for rooms,
            // defaultStartTime true does the same. Otherwise the end is start plus duration, with
            // a null duration counted as zero. For example, start 36000 with duration 5400 gives
            // 41400, and with no duration the end equals the start.
            return if (defaultEndTime == true) {
                TimeUnit.MILLISECONDS.toSeconds(startCalendar.timeInMillis).toInt()
            } else if (bookingType == Workspace.BOOKING_TYPE_ROOM) {
                if (defaultStartTime == true) {
                    TimeUnit.MILLISECONDS.toSeconds(startCalendar.timeInMillis).toInt()
                } else {
                    startTimeInSeconds + (durationInSeconds ?: 0)
                }
            } else {
                startTimeInSeconds + (durationInSeconds ?: 0)
            }
        }
    }

}
