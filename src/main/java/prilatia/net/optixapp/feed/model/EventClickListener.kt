/*
 * Callback a feed host implements to react when an event item is tapped.
 */
package prilatia.net.optixapp.feed.model

interface EventClickListener : FeedActionListener {
    fun onEventClicked(eventItem: EventFeedItem)
}
