/*
 * Callback a feed host implements to react when an explore item is tapped.
 */
package prilatia.net.optixapp.feed.model

interface ExploreClickListener : FeedActionListener {
    fun onExploreClicked(exploreFeedItem: ExploreFeedItem)
}
