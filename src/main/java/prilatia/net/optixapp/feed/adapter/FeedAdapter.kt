/*
 * Drives a RecyclerView feed whose rows are built by per-type delegates held in an
 * AdapterDelegatesManager. The init block registers one delegate per listed id through a factory
 * that receives this adapter as the FeedAdapterModel, so the delegates read the same feedItems
 * list the adapter changes. Each item-changing override calls the FeedAdapterModel version first
 * and then sends the matching RecyclerView notification. Binding goes through the manager and then
 * runs a fade-in that every row shares through the stopFadeAnimation flag, so it plays only until
 * the first fade finishes.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.ArticleClickListener
import prilatia.net.optixapp.feed.model.BookingListClickListener
import prilatia.net.optixapp.feed.model.DateFeedItem
import prilatia.net.optixapp.feed.model.EventClickListener
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.ExploreClickListener
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem
import prilatia.net.optixapp.feed.model.MessageClickListener
import prilatia.net.optixapp.feed.model.ProfileClickListener
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.model.VenueInfoFeedItem
import prilatia.net.optixapp.feed.model.VenueItemClickListener
import prilatia.net.optixapp.feed.model.WebsiteClickListener
import prilatia.net.optixapp.feed.model.WelcomeClickListener
import prilatia.net.optixapp.feed.model.WelcomeFeedItem

class FeedAdapter(context: Context, userId: Int, override var feedItems: List<FeedItem> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), FeedAdapterModel {
    private val manager = AdapterDelegatesManager()

    /**
     * Once true, no row fades in again. It is set by the first finished fade or by
     * stopFadingAnimation, and nothing here sets it back to false.
     */
    private var stopFadeAnimation = false
    /**
     * In milliseconds: the fade-in waits DURATION / 2 = 200 ms, and both the fade-in and the
     * fade-out run for 400 ms.
     */
    private val DURATION = 400L

    init {
        val factory = AdapterDelegateFactory(context, userId, this)
        // The listener setters below look up delegates by these ids, so any id they pass to
        // getDelegateOrThrow has to stay in this array.
        arrayOf(
            1, 10, 2, 3, 4,
            5, 6, 7, 8, 9,
            996, 997, 999, 1000
        ).forEach { manager.addDelegate(factory.create(it)) }
    }

    /**
     * Sets the listener on every registered MessageFeedItemDelegate rather than on one keyed
     * delegate.
     */
    fun setMessageListener(listener: MessageClickListener) = manager
        .getDelegates()
        .filter { it.value is MessageFeedItemDelegate }
        .forEach { (it.value as MessageFeedItemDelegate).apply { messageClickListener = listener } }

    /**
     * The cast throws ClassCastException if the delegate under this key is not an
     * EventFeedItemDelegate, and the same holds for the other keyed setters.
     */
    fun setEventListener(func: (EventFeedItem) -> Unit) = (manager.getDelegateOrThrow(2) as EventFeedItemDelegate).apply { clickListener = object : EventClickListener {
        override fun onEventClicked(eventItem: EventFeedItem) = func(eventItem)
    } }

    fun setWebsiteListener(listener: WebsiteClickListener) = manager
        .getDelegates()
        .filter { it.value is WebsiteFeedItemDelegate }
        .forEach { (it.value as WebsiteFeedItemDelegate).apply { clickListener = listener } }

    fun setArticleListener(func: (ArticleFeedItem) -> Unit) = (manager.getDelegateOrThrow(3) as ArticleFeedItemDelegate).apply { clickListener = object : ArticleClickListener {
        override fun onArticleClicked(articleItem: ArticleFeedItem) = func(articleItem)
    } }

    fun setVenueSwitchListener(listener: VenueItemClickListener) = (manager.getDelegateOrThrow(1) as VenueInfoDelegate).apply { clickListener = listener }

    fun setWelcomeListener(func: (WelcomeFeedItem) -> Unit) = (manager.getDelegateOrThrow(6) as WelcomeFeedItemDelegate).apply { clickListener = object : WelcomeClickListener {
        override fun onWelcomeClicked(welcomeFeedItem: WelcomeFeedItem) = func(welcomeFeedItem)
    } }

    fun setOnCreatePostClickListener(listener: View.OnClickListener) = (manager.getDelegateOrThrow(1000) as CreatePostFeedItemDelegate).apply { clickListener = listener }

    fun setProfileListener(func: (ProfileFeedItem) -> Unit) = (manager.getDelegateOrThrow(7) as ProfileFeedItemDelegate).apply { clickListener = object : ProfileClickListener {
        override fun onProfileClicked(profileFeedItem: ProfileFeedItem) = func(profileFeedItem)
    } }

    fun setExploreListener(func: (ExploreFeedItem) -> Unit) = (manager.getDelegateOrThrow(8) as ExploreFeedItemDelegate).apply { clickListener = object : ExploreClickListener {
        override fun onExploreClicked(exploreFeedItem: ExploreFeedItem) = func(exploreFeedItem)
    } }

    /**
     * The listener goes on the delegate's inner bookingListAdapter, not on the delegate itself.
     */
    fun setBookingListListener(func: (BookingInfo) -> Unit) = (manager.getDelegateOrThrow(9) as BookingFeedItemDelegate).bookingListAdapter.apply { clickListener = object : BookingListClickListener {
        override fun onBookingListClicked(bookingInfo: BookingInfo) {
            func(bookingInfo)
        }
    } }

    override fun clearItems() {
        super.clearItems()
        notifyDataSetChanged()
    }

    /**
     * With useDefaultAnimation, a list that grew gets a range-changed call over the old count and
     * a range-inserted call for the added rows instead of a full reset. Otherwise this falls back
     * to the plain setItems overload.
     */
    fun setItems(newItems: List<FeedItem>, oldItems: List<FeedItem>, useDefaultAnimation: Boolean) {
        if (useDefaultAnimation) {
            super.setItems(newItems)
            // A list that shrank or kept its size still gets a full reset.
            if (newItems.size <= oldItems.size) {
                notifyDataSetChanged()
            } else {
                // Example: with 3 old items and 5 new ones, rows 0 to 2 are marked changed and 2
                // rows are inserted starting at index 3.
                notifyItemRangeChanged(0, oldItems.size)
                notifyItemRangeInserted(oldItems.size, newItems.size - oldItems.size)
            }
        } else {
            setItems(newItems)
        }
    }

    override fun setItems(newItems: List<FeedItem>) {
        super.setItems(newItems)
        notifyDataSetChanged()
    }

    override fun addItem(newItem: FeedItem) {
        super.addItem(newItem)
        notifyItemInserted(1)
    }

    override fun addItems(newItems: List<FeedItem>) {
        // The size is read before the add, so it equals the first new index: adding 3 items to 10
        // notifies an insert of (10, 3).
        val count = itemCount
        super.addItems(newItems)
        notifyItemRangeInserted(count, newItems.size)
    }

    override fun removeLastItem() {
        super.removeLastItem()
        // itemCount is read after the removal, so it equals the old last index: 5 items become 4,
        // and index 4 is reported as removed.
        notifyItemRemoved(itemCount)
    }

    override fun removeFirstItem() {
        super.removeFirstItem()
        notifyItemRemoved(0)
    }

    override fun removeItemAt(position: Int) {
        val previousPosition = position - 1
        // getItemAt returns null when the position is out of range, so at the first or last index
        // the header check fails and only the item itself is removed.
        val previousFeedItem = getItemAt(previousPosition)
        val nextFeedItem = getItemAt(position + 1)

        // When the item sits alone between two date headers, its header goes with it
        if (previousFeedItem is DateFeedItem && nextFeedItem is DateFeedItem) {
            // Removing previousPosition twice drops the header and then the item that slid into
            // its place: with the header at 4 and the item at 5, both leave as the range (4, 2).
            super.removeItemAt(previousPosition)
            super.removeItemAt(previousPosition)
            notifyItemRangeRemoved(previousPosition, 2)
        } else {
            super.removeItemAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Without payloads the manager gets an empty list, which delegates treat as a full bind.
        manager.onBindViewHolder(holder, position, emptyList())
        setFadeInAnimation(holder.itemView, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        manager.onBindViewHolder(holder, position, payloads)
        setFadeInAnimation(holder.itemView, position)
    }

    private fun setFadeInAnimation(view: View?, position: Int) {
        val feedItem = getItemAt(position)
        // Loading rows and venue-info rows never fade, and neither does any row bound after the
        // flag is set.
        if (stopFadeAnimation || feedItem is LoadingFeedItem || feedItem is VenueInfoFeedItem) {
            return
        }

        if (feedItem is DateFeedItem && feedItem.isInvisibleFeed()) {
            return
        }

        view?.let {
            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.startOffset = DURATION / 2
            anim.duration = DURATION
            it.startAnimation(anim)
            // Ending any single fade sets the shared flag, so every later bind skips the
            // animation.
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    stopFadeAnimation = true
                }

                override fun onAnimationStart(animation: Animation) {
                }

            })
        }
    }

    private fun setFadeOutAnimation(holder: RecyclerView.ViewHolder?) {
        // The fade-out runs only for holders of view type 999, as they detach from the window.
        if (holder != null && holder.itemViewType == 999) {
            val anim = AlphaAnimation(1.0f, 0.0f)
            anim.duration = DURATION
            holder.itemView?.startAnimation(anim)
        }
    }

    fun getItemAt(position: Int): FeedItem? {
        val size = feedItems.size
        // Negative or past-the-end positions return null instead of throwing.
        if (position < 0 || size <= position) {
            return null
        }

        return feedItems[position]
    }

    fun getVenueInfoItem(): VenueInfoFeedItem {
        try {
            // If the first item is of another type, the cast failure is turned into an
            // IllegalStateException, because the venue row is expected at index 0.
            return getItemAt(0) as VenueInfoFeedItem
        } catch (e: ClassCastException) {
            throw IllegalStateException("VenueInfo item is not the first element of the recycler view. Check order of elements.")
        }
    }

    override fun getItemCount(): Int = feedItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = manager.onCreateViewHolder(parent, viewType)

    /**
     * The manager resolves the type for each position, and RecyclerView passes that same value
     * back into onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = manager.getItemViewType(position)

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) = setFadeOutAnimation(holder)

    /**
     * Stops the fade-in for every later bind as well, since nothing resets the flag.
     */
    fun stopFadingAnimation() {
        this.stopFadeAnimation = true
    }
}
