/*
 * Wraps a list of booking infos, and first() returns the first one, or null if the list is empty.
 */
package prilatia.net.optixapp.bookings.model

import prilatia.net.optixapp.dataModels.BookingInfo

data class BookingInfos(
        val data: List<BookingInfo>
) {

    fun first(): BookingInfo? = data.firstOrNull()
}
