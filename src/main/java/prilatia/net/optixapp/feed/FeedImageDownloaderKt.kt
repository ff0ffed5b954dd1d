/*
 * Sizes feed images to the screen, then either pre-fetches them through FeedImageDownloader or
 * loads them into an ImageView. getFeedItemWidth gives the default width, and getFeedItemHeight
 * derives a 3:4 height from it.
 */
@file:JvmName("FeedImageDownloaderKt")

package prilatia.net.optixapp.feed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import io.reactivex.Flowable
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.utilities.loadImage
import prilatia.net.optixapp.utilities.setWidthAndHeightToImageUrl
import prilatia.net.optixapp.utilities.setWidthToImageUrl

fun Flowable<out List<FeedItem>>.withPreCachedImages(app: PrilatiaApplication,
                                                 numberOfDownloadedItems: Int,
                                                 imageWidth: Int = getFeedItemWidth(app)
): Flowable<List<FeedItem>> {
    // Builds a new downloader for each upstream list, using the width resolved when this function
    // was called.
    return flatMap { FeedImageDownloader(app, imageWidth).loadImages(it, numberOfDownloadedItems) }
}

fun ImageView.setFeedBackground(context: Context, url: String?,
                                imageWidth: Int = getFeedItemWidth(context)) {
    if (url.isHttpUrl() && url != null) {
        loadCenterCrop(url.setWidthToImageUrl(imageWidth), imageWidth, getFeedItemHeight(imageWidth))
    } else {
        // A null url, or one that fails isHttpUrl, clears the image and shows the empty_feed
        // colour.
        setImageResource(0)
        setBackgroundColor(ContextCompat.getColor(context, R.color.empty_feed))
    }
}

fun ImageView.setFeedPhotoImage(context: Context, url: String?, imageWidth: Int, imageHeight: Int) {
    if (url.isHttpUrl() && url != null) {
        loadImage(url.setWidthAndHeightToImageUrl(imageWidth, imageHeight), R.drawable.feed_top_gradient)
    } else {
        setImageResource(0)
        setBackgroundColor(ContextCompat.getColor(context, R.color.empty_feed))
    }
}

/**
 * If 32dp is 96 px, a 1080 px screen gives 984. A negative screen width yields -1.
 */
fun getFeedItemWidth(context: Context): Int {
    val screenWidth = AppUtil.getScreenWidth(context)

    return when (screenWidth > -1) {
        true -> screenWidth - AppUtil.dpToPixel(32F)
        false -> -1
    }
}

/**
 * Division runs first, so 1000 and 1003 both give 750, and -1 gives 0.
 */
fun getFeedItemHeight(imageWidth: Int): Int = imageWidth / 4 * 3
