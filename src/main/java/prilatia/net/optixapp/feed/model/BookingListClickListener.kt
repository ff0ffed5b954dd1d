/*
 * Callback for a tap on one booking inside a booking list item.
 */
package prilatia.net.optixapp.feed.model

import prilatia.net.optixapp.dataModels.BookingInfo

interface BookingListClickListener : FeedActionListener {
    fun onBookingListClicked(bookingInfo: BookingInfo)
}
