/*
 * Feed entry for writing a new post, carrying only an avatar URL.
 */
package prilatia.net.optixapp.feed.model

class CreatePostFeedItem(val avatarUrl: String) : FeedItem() {
}
