package prilatia.net.optixapp.notifications

/**
 * Push message about a feed post (new post or comment). The post id arrives as a string in the
 * payload and is kept as a number; a malformed one becomes -1.
 */
class FeedPushMessage(venueId: Int, title: String?, body: String?, type: String?, postId: String) : PushMessage(venueId, title, body, type) {

    val postId: Int = postId.toIntOrNull() ?: -1
}
