/*
 * Marks a message post as an article; it adds nothing and passes every field to MessageFeedItem,
 * so only its type sets it apart.
 */
package prilatia.net.optixapp.feed.model

class ArticleFeedItem(postId: Int, message: String, created: Long,
                      attachments: List<FeedAttachment>, author: Person, liked: Int, likeCount: Int,
                      commentCount: Int, pinned: Int)
    : MessageFeedItem(postId, message, created, attachments, author, liked, likeCount, commentCount,
    pinned) {

}
