/*
 * Callback a feed host implements to react when a profile item is tapped.
 */
package prilatia.net.optixapp.feed.model

interface ProfileClickListener: FeedActionListener {
    fun onProfileClicked(profileFeedItem: ProfileFeedItem)
}
