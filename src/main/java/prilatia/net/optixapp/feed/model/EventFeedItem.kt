/*
 * Message post describing an event, whose timing is read from its first attachment.
 */
package prilatia.net.optixapp.feed.model

import android.content.Context

import prilatia.net.optixapp.utilities.AppUtil

class EventFeedItem(postId: Int, message: String, created: Long,
                    attachments: List<FeedAttachment>, author: Person, liked: Int, likeCount: Int,
                    commentCount: Int, pinned: Int)
    : MessageFeedItem(postId, message, created, attachments, author, liked, likeCount, commentCount, pinned) {

    /**
     * Reads start and end dates from the first attachment only; with no attachments both arguments
     * are null and AppUtil decides what string results.
     */
    fun getEventTimeString(context: Context): String {
        return AppUtil.dateStringStartTimeToEndTime(context, attachments.getOrNull(0)?.getStartDate(), attachments.getOrNull(0)?.getEndDate())
    }

}
