/*
 * Callback a feed host implements to react to a tapped welcome item.
 */
package prilatia.net.optixapp.feed.model

interface WelcomeClickListener: FeedActionListener {
    fun onWelcomeClicked(welcomeFeedItem: WelcomeFeedItem)
}
