/*
 * Wraps the list of booking costs returned for a booking, along with an optional best member plan
 * and the available plans. aggregated() merges several per-seat costs into one cost: the money
 * amounts are summed, the tax percent is averaged, and the plan and unit fields are taken from the
 * first entry.
 */
package prilatia.net.optixapp.bookings.model

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.MemberPlan

data class BookingCosts(
        val data: List<BookingCost>,
        val bestMemberPlan: MemberPlan? = null,
        val availablePlanList: List<MemberPlan> = emptyList()
) {

    fun first(): BookingCost? = data.firstOrNull()

    /**
     * Returns null when the list is empty. With a single entry, that entry itself is returned, so
     * seatNumber is not set on it.
     */
    fun aggregated(): BookingCost? {
        if (data.isEmpty()) return null
        if (data.size == 1) return first()

        val origin = first()!!
        // Builds the result from the first entry's workspace, check-in time and duration, which
        // are assumed to be the same for every seat.
        val total = BookingCost(origin.workspaceId, origin.checkinTimestamp, origin.durationAs(TimeUnit.SECONDS).toInt())
        var taxPercentSum = 0f
        data.forEach {
            total.total += it.total
            total.subTotal += it.subTotal
            total.taxTotal += it.taxTotal
            taxPercentSum += it.taxPercent
        }
        // This is a plain average. For example, two seats taxed at 5 and 7 percent give 6.
        total.taxPercent = taxPercentSum / data.size
        // The plan and unit-price fields are not summed. They come only from the first entry.
        total.planPackageTotal = origin.planPackageTotal
        total.planRemainingBefore = origin.planRemainingBefore
        total.planRemaining = origin.planRemaining
        total.planOverusage = origin.planOverusage
        total.planUsed = origin.planUsed
        total.planDiscount = origin.planDiscount
        total.planTimeUnit = origin.planTimeUnit
        total.planName = origin.planName
        total.costUnitCount = origin.costUnitCount
        total.costUnitPrice = origin.costUnitPrice
        total.costTimeUnit = origin.costTimeUnit
        total.planName = origin.planName
        total.rate = origin.rate
        // Each entry counts as one seat.
        total.seatNumber = data.size
        total.usage = origin.usage
        return total
    }
}
