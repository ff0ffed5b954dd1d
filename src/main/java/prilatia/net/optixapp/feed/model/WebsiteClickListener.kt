/*
 * Callback a feed host implements to open a tapped website post.
 */
package prilatia.net.optixapp.feed.model

interface WebsiteClickListener: FeedActionListener {
    fun onWebsiteClicked(websiteItem: WebsiteFeedItem)
}
