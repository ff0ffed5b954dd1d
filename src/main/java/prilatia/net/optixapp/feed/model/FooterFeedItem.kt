/*
 * A feed entry adding nothing to FeedItem; created stays -1.
 */
package prilatia.net.optixapp.feed.model

class FooterFeedItem : FeedItem()
