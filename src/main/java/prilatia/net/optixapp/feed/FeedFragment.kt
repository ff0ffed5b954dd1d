/*
 * Runs the feed tab's RecyclerView and forwards user actions to FeedFragmentViewModel, which
 * answers through the FeedFragmentLifecycle.View callbacks below. onCreateView builds the view
 * model and the adapter and shows HomeActivity's cached feed when there is one. onStart attaches
 * the view; onStop saves the feed to the cache and then detaches it. Two flags gate paging. The
 * scroll listener asks for older posts near the end of the list; showFeedItems and addFeedItems
 * clear loadingMore and set endReached once a footer row arrives; a refresh resets endReached.
 * Like, delete and detail changes update rows in place by adapter position.
 */
package prilatia.net.optixapp.feed

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.squareup.picasso.Picasso

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.adapter.FeedAdapter
import prilatia.net.optixapp.feed.adapter.MessageFeedItemDelegate
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.FooterFeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem
import prilatia.net.optixapp.feed.model.MessageClickListener
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.VenueInfoFeedItem
import prilatia.net.optixapp.feed.model.VenueItemClickListener
import prilatia.net.optixapp.feed.model.WebsiteClickListener
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.ui.FeedDetailActivity
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity

/**
 * The feed tab: the community timeline of the selected location. It shows loading placeholders
 * first, then the posts; pulling down refreshes, scrolling to the end loads older posts. Likes,
 * deletes and opening a post go through FeedFragmentViewModel or FeedDetailActivity.
 */
class FeedFragment : MainNavigationFragment(), FeedFragmentLifecycle.View, MessageClickListener {

    /**
     * Filled by the app component in onCreate; onCreateView hands most of them to the view model.
     */
    @Inject lateinit var feedRepo: FeedRepository
    @Inject lateinit var beaconsRepo: BeaconsRepository
    @Inject lateinit var userRepo: UserRepository
    @Inject lateinit var venueRepo: VenueRepository
    @Inject lateinit var bookingRepo: BookingsRepository
    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var picasso: Picasso

    /**
     * Not injected: onCreateView builds a new one each time, so it is recreated along with the
     * view.
     */
    private lateinit var viewModel: FeedFragmentLifecycle.ViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Its feedItems list is what paging, caching, position lookups and the post-visibility check
     * all read.
     */
    private lateinit var adapter: FeedAdapter

    /**
     * True while older posts are being requested, so scrolling asks only once at a time.
     */
    private var loadingMore = false

    /**
     * Set once a page came back empty (a footer row), after which no older posts are asked for.
     */
    private var endReached = false

    companion object {
        /**
         * Returns a new instance used as a navigation tab in the [HomeActivity]; the scroll state
         * is kept in the arguments so it survives fragment recreation. Null is allowed.
         */
        @JvmStatic
        fun instance(scrollState: Parcelable?): FeedFragment {
            // The "scroll_y" key here must match the one onActivityCreated reads back.
            val args = Bundle()
            args.putParcelable("scroll_y", scrollState)

            val fragment = FeedFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val navigationId: Int
        get() = R.id.navigation_icon_2

    override fun getPageTitleResId() = R.string.main_navigation_item_2_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_feed, container, false)

        // With a cached feed the placeholders are skipped and the cache is shown at once.
        val cached = (activity as? HomeActivity)?.cachedFeedList.orEmpty()
        // The last argument tells the view model whether rows are already on screen from the
        // cache.
        viewModel = FeedFragmentViewModel(beaconsRepo, venueRepo, bookingRepo, userRepo, feedRepo, app, cached.isNotEmpty())

        // context!! relies on onCreateView running only while the fragment is attached.
        adapter = FeedAdapter(context!!, APIAuthService.getUserId(context))
        setAdapterListeners()

        layoutManager = LinearLayoutManager(context)
        recyclerView = view.findViewById<RecyclerView>(R.id.feedRecyclerView)!!
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls page. For example, with 20 rows the last visible index
                // must reach 18 (20 - 2) before loadMore runs; loadMore's guards stop repeated
                // calls while a page is pending.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 2) {
                    loadMore()
                }
            }
        })

        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        swipeRefreshLayout.setOnRefreshListener { refreshFeed() }

        if (cached.isNotEmpty()) {
            adapter.setItems(cached)
        }
        return view
    }

    private fun setAdapterListeners() {
        adapter.setMessageListener(this)
        // Event and article rows open their URL through openUrl, which ignores a null or empty
        // URL.
        adapter.setEventListener { openUrl(it.getUrl()) }
        adapter.setArticleListener { openUrl(it.getUrl()) }
        adapter.setWebsiteListener(object : WebsiteClickListener {
            override fun onWebsiteClicked(websiteItem: WebsiteFeedItem) = openUrl(websiteItem.getUrl())
        })
        adapter.setWelcomeListener {
            OptixNavUtils.Venue.showVenueLocationProfile(context, PersistenceUtil.getSelectedVenueLocationId(context))
        }
        // Started from the activity, so the profile result is delivered to the host activity
        // rather than to this fragment.
        adapter.setProfileListener { OptixNavUtils.Connect.showMyProfileForResult(activity, MyProfileActivity.RESULT_CODE_PROFILE) }
        adapter.setExploreListener { OptixNavUtils.Connect.openDirectory(context) }
        // A tap on the booking list row cancels that booking through the view model.
        adapter.setBookingListListener { viewModel.cancelRoomBooking(it) }
        adapter.setVenueSwitchListener(object : VenueItemClickListener {
            override fun onSwitchVenueClicked(venueSwitchFeedItem: VenueInfoFeedItem) {
                // Started from the activity with VenueLocationSelectionActivity.REQUEST_CODE, so
                // the host activity receives the chosen location.
                OptixNavUtils.Venue.showVenueLocationSelection(activity, VenueLocationSelectionActivity.REQUEST_CODE)
            }
        })
        adapter.setOnCreatePostClickListener(View.OnClickListener { OptixNavUtils.Feed.createNewPost(context) })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity is HomeActivity) {
            val state = arguments?.getParcelable<Parcelable>("scroll_y")
            // Posted so the restore happens after the first layout pass.
            recyclerView.post {
                // The posted block runs later, when the fragment may already be detached; in that
                // case nothing is restored.
                if (activity != null) {
                    (activity as HomeActivity).changeAppBarLayout()
                    layoutManager.onRestoreInstanceState(state)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onViewDetached in onStop, so the view is attached only while the fragment is
        // started.
        viewModel.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
        // Only real posts are cached, never the placeholders.
        if (adapter.feedItems.none { it is LoadingFeedItem }) {
            // Saved before detaching, while the view model is still attached.
            viewModel.saveCachedFeed(adapter.feedItems)
        }
        viewModel.onViewDetached()
    }

    override fun refreshContent(forceLoading: Boolean) {
        // true asks the view model to put placeholders up; false is an ordinary pull-style refresh
        // with the spinner.
        if (forceLoading) {
            viewModel.showLoadingFeeds()
        } else {
            refreshFeed()
        }
    }

    override fun getCurrentScrollState(): Parcelable? {
        return layoutManager.onSaveInstanceState()
    }

    /**
     * Reloads the newest posts; called by HomeActivity when a post came back changed.
     */
    fun refreshFeed() {
        // Reset so that paging can resume, because the new first page may no longer end with a
        // footer.
        endReached = false
        swipeRefreshLayout.isRefreshing = true
        viewModel.refreshFeed(0, true)
    }

    /**
     * Applies the like and comment state a FeedDetailActivity returned for the post at position.
     */
    fun showFullMessageChange(position: Int, commentCount: Int, liked: Int, likeCount: Int) {
        // If the row at position is no longer a MessageFeedItem, for example because the list
        // changed in the meantime, nothing is updated.
        val item = adapter.getItemAt(position) as? MessageFeedItem ?: return
        item.commentCount = commentCount
        item.liked = liked
        item.likeCount = likeCount
        // Notified without a payload, so the whole row is rebound rather than the like animation
        // being played.
        adapter.notifyItemChanged(position)
    }

    private fun loadMore() {
        // For example, while a page is pending or after a footer arrived, further scroll events
        // return here without a request.
        if (loadingMore || endReached) return
        val items = adapter.feedItems
        // Placeholders are on screen until the first page arrives; there is nothing to page from.
        if (items.isEmpty() || items.any { it is LoadingFeedItem }) return
        // Cleared again by showFeedItems, addFeedItems or showError.
        loadingMore = true
        // The last row is handed to the view model as the point to page from; it is never null
        // here because the list is not empty.
        viewModel.loadMoreFeedItems(items.lastOrNull())
    }

    private fun openUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            OptixNavUtils.openChromeTab(activity, url)
        }
    }

    override fun showLoadingFeedItems(data: List<FeedItem>) {
        // Placeholders replace the whole list without animation.
        adapter.setItems(data)
    }

    /**
     * The first load after the placeholders replaces them outright; later loads animate the
     * change.
     */
    override fun showFeedItems(data: List<FeedItem>, initialRefreshShown: Boolean) {
        swipeRefreshLayout.isRefreshing = false
        loadingMore = false
        // Recomputed from the whole new list: a first page with a footer stops paging, and one
        // without a footer lets it resume.
        endReached = data.any { it is FooterFeedItem }
        if (initialRefreshShown) {
            adapter.setItems(data, adapter.feedItems, true)
        } else {
            adapter.setItems(data)
        }
    }

    override fun addFeedItems(data: List<FeedItem>) {
        loadingMore = false
        // Only ever set here, never cleared, so an appended page can end paging but cannot restart
        // it.
        if (data.any { it is FooterFeedItem }) {
            endReached = true
        }
        adapter.addItems(data)
    }

    override fun checkIfPostFeedIsVisible(): Boolean {
        // indexOfFirst gives -1 when there is no create-post row, which counts as not visible.
        val index = adapter.feedItems.indexOfFirst { it is CreatePostFeedItem }
        if (index < 0) return false
        // With an empty list both finders return RecyclerView.NO_POSITION (-1), and the range
        // -1..-1 holds no index of 0 or more, so the answer is false.
        return index in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()
    }

    override fun getCurrentFeedPosition(): Int {
        // This is RecyclerView.NO_POSITION (-1) when no row is laid out.
        return layoutManager.findFirstVisibleItemPosition()
    }

    override fun showError(e: Throwable) {
        swipeRefreshLayout.isRefreshing = false
        // endReached is left as it was; clearing loadingMore lets the next scroll retry the page.
        loadingMore = false
        if (context != null) {
            Toast.makeText(context, R.string.FeedFragment_load_failed, Toast.LENGTH_LONG).show()
        }
    }

    override fun onPostDeleted(position: Int) {
        // A position outside the current rows reloads the whole feed instead of removing the wrong
        // row.
        if (position in 0 until adapter.itemCount) {
            adapter.removeItemAt(position)
        } else {
            refreshFeed()
        }
    }

    override fun showRefreshingTimelineItems(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * The row changes at once with the like animation; the server call follows and its answer is
     * not waited for.
     */
    override fun onLikeClicked(position: Int, messageItem: MessageFeedItem) {
        if (messageItem.liked == MessageFeedItem.LIKED) {
            messageItem.liked = MessageFeedItem.UNLIKED
            // For example, unliking a post whose count is already 0 keeps the count at 0 rather
            // than showing -1.
            messageItem.likeCount = Math.max(0, messageItem.likeCount - 1)
            // The payload makes RecyclerView bind the row partially with that object instead of
            // rebinding it fully.
            adapter.notifyItemChanged(position, MessageFeedItemDelegate.UnlikedMessage())
            viewModel.unlikeFeed(position, messageItem.postId)
        } else {
            messageItem.liked = MessageFeedItem.LIKED
            messageItem.likeCount = messageItem.likeCount + 1
            adapter.notifyItemChanged(position, MessageFeedItemDelegate.LikedMessage())
            viewModel.likeFeed(position, messageItem.postId)
        }
    }

    override fun onDeletePostClicked(position: Int, item: MessageFeedItem) {
        // Without a context, that is once detached, no dialog is shown.
        val context = context ?: return
        // The position is captured when the dialog opens and is passed to deletePost on confirm;
        // the result comes back through onPostDeleted.
        AlertDialog.Builder(context)
                .setTitle(R.string.FeedFragment_delete_post_title)
                .setMessage(R.string.FeedFragment_delete_post_message)
                .setPositiveButton(R.string.FeedFragment_delete_post_confirm) { _, _ -> viewModel.deletePost(position, item) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    override fun onUserClicked(position: Int, feedItem: MessageFeedItem) {
        val person = feedItem.author
        // Builds a minimal User from the post's author: missing names become "" and a missing
        // member id becomes 0 after toInt().
        val user = User(person.userId)
        user.firstname = person.firstName ?: ""
        user.lastname = person.surname ?: ""
        user.memberId = person.memberId?.toInt() ?: 0
        OptixNavUtils.Connect.showMemberProfile(context, user)
    }

    /**
     * Opens the post with a shared-element transition; its result (FeedDetailActivity.REQUEST_CODE)
     * comes back to HomeActivity, which hands it to showFullMessageChange or onPostDeleted.
     */
    override fun onDetailClicked(position: Int, feedItem: MessageFeedItem, itemView: View) {
        val activity = activity ?: return
        val intent = FeedDetailActivity.getIntent(activity, feedItem, position = position)
        // getBundle supplies the transition options built from the tapped itemView.
        activity.startActivityForResult(intent, FeedDetailActivity.REQUEST_CODE,
                FeedDetailActivity.getBundle(activity, itemView, true))
    }

    override fun onLinkClicked(item: FeedItem) {
        // Only message rows open a link from here; taps on other item types are ignored.
        if (item is MessageFeedItem) {
            openUrl(item.getUrl())
        }
    }
}
