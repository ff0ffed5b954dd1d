/*
 * Base for extra feed items, adding a mutable Bitmap that starts out null.
 */
package prilatia.net.optixapp.feed.model

import android.graphics.Bitmap

open class ExtraFeedItem(created: Long) : FeedItem(created) {
    var imageBitmap: Bitmap? = null
}
