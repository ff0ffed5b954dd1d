/*
 * A message feed item that reads its image URL, height and width from the first attachment,
 * recomputing each value on every access.
 */
package prilatia.net.optixapp.feed.model

class ImageFeedItem(
    postId: Int,
    message: String,
    created: Long,
    attachments:List<FeedAttachment>,
    author: Person,
    liked: Int,
    likeCount: Int,
    commentCount: Int,
    pinned: Int

) : MessageFeedItem(postId,message,created,attachments,author,liked,likeCount,commentCount,pinned) {
    val attachedImage: String
    get() {
        // getOrNull returns null instead of throwing when there are no attachments, so the URL
        // falls back to an empty value.
        val attachment = attachments.getOrNull(0)
        return attachment?.url ?: ""
    }

    val height:Int
    get() {
        val attachment = attachments.getOrNull(0)
        // Falls back to 0 when there is no first attachment to supply a height.
        return attachment?.height ?: 0
    }

    val width:Int
    get() {
        val attachment = attachments.getOrNull(0)
        return attachment?.width ?: 0
    }
}
