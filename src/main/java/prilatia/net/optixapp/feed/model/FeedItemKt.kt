/*
 * Treats two feed lists as the same by comparing only their second entries: unequal sizes or fewer
 * than two entries never match, and non-booking entries match on created.
 */
@file:JvmName("FeedItemKt")

package prilatia.net.optixapp.feed.model

import prilatia.net.optixapp.dataModels.BookingInfo

fun List<FeedItem>.isSameList(otherList: List<FeedItem>): Boolean {
    if (this.size != otherList.size || this.size < 2 || otherList.size < 2) return false

    if (this[1] is BookingFeedItem && otherList[1] is BookingFeedItem) {
        val firstBookingInfo: BookingInfo? = (this[1] as BookingFeedItem).bookingInfos.firstOrNull()
        val secondBookingInfo: BookingInfo? = (otherList[1] as BookingFeedItem).bookingInfos.firstOrNull()

        // Two booking entries that both have no booking infos compare null to null here, and so
        // they match.
        return firstBookingInfo?.checkinTime == secondBookingInfo?.checkinTime &&
                firstBookingInfo?.checkoutTime == secondBookingInfo?.checkoutTime &&
                firstBookingInfo?.wsId == secondBookingInfo?.wsId
    }

    return this[1].created == otherList[1].created
}
