package prilatia.net.optixapp.feed.model

/**
 * Common type of the listeners that receive taps on feed items.
 */
interface FeedActionListener
