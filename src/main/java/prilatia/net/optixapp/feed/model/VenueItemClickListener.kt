/*
 * Callback invoked with the venue info item when the user asks to switch venue.
 */
package prilatia.net.optixapp.feed.model

interface VenueItemClickListener: FeedActionListener {
    fun onSwitchVenueClicked(venueSwitchFeedItem: VenueInfoFeedItem)
}
