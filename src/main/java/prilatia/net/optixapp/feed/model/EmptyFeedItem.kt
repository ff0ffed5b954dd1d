/*
 * Placeholder feed entry with no data, told apart only by its type.
 */
package prilatia.net.optixapp.feed.model

class EmptyFeedItem : FeedItem() {
}
