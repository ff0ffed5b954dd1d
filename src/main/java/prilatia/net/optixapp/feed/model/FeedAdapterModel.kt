/*
 * Holds the feed's item list and edits it by copy: each mutator builds a new ArrayList from
 * feedItems, changes it and assigns it back, so the property is replaced rather than changed in
 * place and any holder of the old list keeps its contents. The companion constants are numeric
 * view-type ids for the different kinds of feed row.
 */
package prilatia.net.optixapp.feed.model

interface FeedAdapterModel {
    var feedItems: List<FeedItem>

    fun addItem(newItem: FeedItem) {
        val items = arrayListOf<FeedItem>()
        items.addAll(feedItems)
        // Inserts at index 1, behind the first entry; on an empty list index 1 exceeds size 0 and
        // add throws IndexOutOfBoundsException.
        items.add(1, newItem)
        feedItems = items
    }

    fun addItems(newItems: List<FeedItem>) {
        val items = arrayListOf<FeedItem>()
        items.addAll(feedItems)
        items.addAll(newItems)
        feedItems = items
    }

    /**
     * Copies newItems into a fresh list, so later changes to the caller's list are not seen here.
     */
    fun setItems(newItems: List<FeedItem>) {
        val items = arrayListOf<FeedItem>()
        items.addAll(newItems)
        feedItems = items
    }

    fun removeFirstItem() {
        val items = arrayListOf<FeedItem>()
        items.addAll(feedItems)
        // Throws IndexOutOfBoundsException when the list is empty.
        items.removeAt(0)
        feedItems = items
    }

    fun removeLastItem() {
        val items = arrayListOf<FeedItem>()
        items.addAll(feedItems)
        // On an empty list size - 1 is -1, so removeAt throws.
        items.removeAt(feedItems.size - 1)
        feedItems = items
    }

    fun removeItemAt(position: Int) {
        val items = arrayListOf<FeedItem>()
        items.addAll(feedItems)
        // position must lie in 0 until size, or removeAt throws.
        items.removeAt(position)
        feedItems = items
    }

    fun clearItems() {
        feedItems = ArrayList<FeedItem>()
    }

    companion object {
        const val ITEM_TYPE_VENUE_INFO = 1
        const val ITEM_TYPE_EVENT = 2
        const val ITEM_TYPE_ARTICLE = 3
        const val ITEM_TYPE_WEBSITE = 4
        const val ITEM_TYPE_MESSAGE = 5
        const val ITEM_TYPE_WELCOME = 6
        const val ITEM_TYPE_PROFILE = 7
        const val ITEM_TYPE_EXPLORE = 8
        const val ITEM_TYPE_BOOKINGS = 9
        const val ITEM_TYPE_IMAGE = 10
        const val ITEM_TYPE_DATE = 996
        const val ITEM_TYPE_FOOTER = 997
        const val ITEM_TYPE_LOADING = 999
        const val ITEM_TYPE_POST_TO_FEED = 1000
    }

}
