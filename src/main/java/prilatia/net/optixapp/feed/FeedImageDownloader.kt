/*
 * Fetches bitmaps for the first numberOfDownloadedItems feed items and stores them on the items
 * themselves. loadImages fans the list out to downloadFeedImage, download picks the URL and target
 * field by item type, and downloadFromUrl rejects unusable URLs before asking app.imageLoader for
 * the bitmap. The emitted list is the one passed in.
 */
package prilatia.net.optixapp.feed

import android.graphics.Bitmap
import io.reactivex.Flowable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.model.WelcomeFeedItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.setWidthToImageUrl
import prilatia.net.optixapp.utilities.rx.onNewThread

class FeedImageDownloader(
        private val app: PrilatiaApplication,
        private val imageWidth: Int) {

    /**
     * Items past the first numberOfDownloadedItems keep no new bitmap. An empty list still yields
     * one emission, because toList emits an empty list that the map turns into feeds.
     */
    fun loadImages(feeds: List<FeedItem>, numberOfDownloadedItems: Int): Flowable<List<FeedItem>> {
        return Flowable.just(feeds)
                .filter { feedItems -> feedItems.isNotEmpty() }
                .flatMapIterable { it }
                .take(numberOfDownloadedItems.toLong())
                .flatMap { item -> downloadFeedImage(item) }
                .toList()
                .toFlowable()
                .map { items ->
                    for ((i, item) in items.withIndex()) {
                        feeds.toMutableList()[i] = item
                    }
                    // Bitmaps reach the caller because download mutates and returns the same item
                    // objects held in feeds.
                    feeds
                }
                .onErrorReturn { feeds }
                .defaultIfEmpty(feeds)
    }

    private fun downloadFeedImage(item: FeedItem): Flowable<FeedItem> {
        return Flowable.just(item)
                .map { download(it) }
                .onErrorReturn { item }
                .onNewThread()
    }

    private fun download(item: FeedItem): FeedItem {
        item.run {
            when {
                this is MessageFeedItem -> {
                    downloadFromUrl(getImageUrl(), imageWidth) {
                        imageBitmap = it
                    }

                    // The avatar is fetched at the size the feed row shows it (40dp).
                    downloadFromUrl(getAvatarUrl(), AppUtil.dpToPixel(40f)) {
                        avatarBitmap = it
                    }
                }
                this is ExploreFeedItem ->
                    downloadFromUrl(image, imageWidth) {
                        imageBitmap = it
                    }
                this is ProfileFeedItem ->
                    downloadFromUrl(image, imageWidth) {
                        imageBitmap = it
                    }
                this is WelcomeFeedItem ->
                    downloadFromUrl(image, imageWidth) {
                        this.imageBitmap = it
                    }
                this is BookingFeedItem -> {
                    // Only the first booking gets an image. With no bookings the URL is null, so
                    // the setter is never called.
                    val booking = bookingInfos.firstOrNull()
                    downloadFromUrl(booking?.wsImageUrl, imageWidth) {
                        booking?.wsImageCache = it
                    }
                }
            }
        }

        // Item types not matched above come back with no download.
        return item
    }

    /**
     * Calls func only for a known width and an http or https URL; otherwise the field keeps its
     * previous value. getFeedItemWidth returns -1 when the screen width is unknown.
     */
    private fun downloadFromUrl(
            url: String?,
            imageWidth: Int,
            func: (Bitmap) -> Unit) {

        // A width of -1 skips the download entirely
        if (imageWidth == -1)
            return

        val imageUrl = url?.setWidthToImageUrl(imageWidth)

        // A null url is rejected here, and so are the literal text "null" and any other scheme,
        // such as a relative path.
        if (imageUrl.isNullOrEmpty() ||
                "null" == imageUrl ||
                imageUrl?.startsWith("http://") == false &&
                imageUrl?.startsWith("https://") == false)

            return

        val image = app.imageLoader.getImage(imageUrl)
        func.invoke(image)
    }
}
