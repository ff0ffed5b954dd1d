package prilatia.net.optixapp.feed.model

/**
 * Receives the deletion of a comment chosen from a comment row's menu.
 */
interface CommentItemClickListener {
    fun onCommentItemDeleted(position: Int)
}
