/*
 * A placeholder feed item whose flag says whether its loading animation should show.
 */
package prilatia.net.optixapp.feed.model

class LoadingFeedItem(var showLoadingAnimation: Boolean) : FeedItem() {


    companion object {
        /**
         * Returns two new animated placeholders in a fresh ArrayList, typed as List<FeedItem>.
         */
        fun generateLoadingItems(): List<FeedItem> {
            val dummyItems = mutableListOf<FeedItem>()

            for (i in 0 until 2) {
                dummyItems.add(LoadingFeedItem(true))
            }

            return ArrayList(dummyItems.toMutableList())
        }

    }
}
