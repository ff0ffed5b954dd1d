/*
 * Hosts the home tab on top of a HomepageViewModel that is built in onCreateView from the injected
 * repositories and is attached only between onStart and onStop. While attached, the view model
 * drives the screen through the HomepageLifecycle.View callbacks: it shows groups, loading and
 * check-in state, and opens booking, venue and canvas screens. Taps on items arrive through typed
 * listeners registered with the GroupRecyclerView. Each tap is routed either back into the view
 * model or to an OptixNavUtils screen. The last group list shown is kept so that check-in changes
 * can be written into it in place. The scroll position travels from getCurrentScrollState through
 * the instance arguments and back.
 */
package prilatia.net.optixapp.homepage.ui

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.canvas.data.Canvas
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.GroupItem
import prilatia.net.optixapp.homepage.model.GroupLinkList
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.homepage.model.sections.ActionsSection
import prilatia.net.optixapp.homepage.ui.adapters.action.ActionItemUIModel
import prilatia.net.optixapp.homepage.ui.adapters.articles.ArticleItemUIModel
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * The home tab: the sections of the selected location's home screen (actions, articles,
 * bookable spaces, bookings and canvases), drawn by a GroupRecyclerView. Actions and links are
 * handed to HomepageViewModel or opened directly.
 */
class HomepageFragment : MainNavigationFragment(), HomepageLifecycle.View, GroupItemRecyclerView.GroupItemClickListener {

    @Inject lateinit var beaconsRepo: BeaconsRepository
    @Inject lateinit var bookingRepo: BookingsRepository
    @Inject lateinit var venueRepo: VenueRepository
    @Inject lateinit var userRepo: UserRepository
    @Inject lateinit var canvasMemoryCache: CanvasMemoryCache
    @Inject lateinit var authManager: AuthManager

    /**
     * Rebuilt each time onCreateView runs, because its last constructor argument depends on
     * whether the activity holds a cached home screen at that moment.
     */
    private lateinit var viewModel: HomepageLifecycle.ViewModel
    private lateinit var recyclerView: GroupRecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * The groups on screen, kept so a check-in change can be applied to them.
     */
    private var groups: List<Group> = emptyList()

    companion object {
        /**
         * Returns a new instance used as a navigation tab in the [HomeActivity]; the scroll state
         * is kept in the arguments so it survives fragment recreation. Null is allowed.
         */
        @JvmStatic
        fun instance(scrollState: Parcelable?): HomepageFragment {
            val args = Bundle()
            args.putParcelable("scroll_y", scrollState)

            val fragment = HomepageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val navigationId: Int
        get() = R.id.navigation_icon_1

    override fun getPageTitleResId() = R.string.main_navigation_item_1_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_homepage, container, false)

        // With a cached home screen the skeleton is skipped and the cache is shown at once.
        val cached = (activity as? HomeActivity)?.cachedHomePageList.orEmpty()
        viewModel = HomepageViewModel(venueRepo, bookingRepo, userRepo,
                PrilatiaApplication.instance(activity), cached.isNotEmpty())

        // The !! throws if the inflated layout lacks this id, so the layout and this lookup must
        // change together.
        recyclerView = view.findViewById<GroupRecyclerView>(R.id.groupRecyclerView)!!
        recyclerView.registerGroupItemDelegateFactory(HomepageItemsDelegateFactory(
                this,
                object : GroupItemRecyclerView.OnGroupItemClickListener<ActionItemUIModel> {
                    override fun onItemClicked(item: ActionItemUIModel) = onActionClicked(item)
                },
                object : GroupItemRecyclerView.OnGroupItemClickListener<ArticleItemUIModel> {
                    override fun onItemClicked(item: ArticleItemUIModel) = onArticleClicked(item)
                },
                object : GroupItemRecyclerView.OnGroupItemClickListener<WorkspaceItem> {
                    // Workspace taps skip onActionClicked and go straight to the view model, which
                    // prepares the booking scheduler for that item.
                    override fun onItemClicked(item: WorkspaceItem) = viewModel.prepareBookingScheduler(item)
                },
                object : GroupItemRecyclerView.OnGroupItemClickListener<BookingItem> {
                    override fun onItemClicked(item: BookingItem) {
                        OptixNavUtils.Bookings.showBooking(context, item.booking, item.booking.bookingType)
                    }
                },
                canvasMemoryCache,
                authManager,
                PersistenceUtil.getSelectedVenueLocationId(context)))

        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // A swipe always asks with forceLoading false, while refreshContent passes on whatever
        // flag its caller gives.
        swipeRefreshLayout.setOnRefreshListener { viewModel.getHomepageGroups(false) }

        if (cached.isNotEmpty()) {
            // The cache goes through showHomepageGroups like a normal load, so it also gets the
            // footer row and is stored in groups.
            showHomepageGroups(cached)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity is HomeActivity) {
            // May be null, because instance accepts a null scroll state and stores it as is.
            val state = arguments?.getParcelable<Parcelable>("scroll_y")
            // Posted so the restore happens after the first layout pass.
            recyclerView.post {
                // Checked again inside the posted block, because the fragment can be detached by
                // the time the block runs.
                if (activity != null) {
                    (activity as HomeActivity).changeAppBarLayout()
                    recyclerView.layoutManager?.onRestoreInstanceState(state)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.onViewDetached()
    }

    override fun refreshContent(forceLoading: Boolean) {
        viewModel.getHomepageGroups(forceLoading)
    }

    override fun getCurrentScrollState(): Parcelable? {
        // Null when the list has no layout manager; the value is meant to be fed back into
        // instance when the tab is recreated.
        return recyclerView.layoutManager?.onSaveInstanceState()
    }

    private fun onActionClicked(item: ActionItemUIModel) {
        // Blank items do nothing. A plain Action tests its linkTarget against the three booking
        // links first, and any other target falls through to onGroupDeepLinkClicked.
        when (item) {
            is ActionItemUIModel.CheckIn -> viewModel.toggleCheckIn()
            is ActionItemUIModel.CanvasAction -> showCanvas(item.canvas)
            is ActionItemUIModel.Action -> when (item.linkTarget) {
                GroupLinkList.GROUP_LINK_BOOK_ROOM -> viewModel.bookRoom()
                GroupLinkList.GROUP_LINK_BOOK_DESK -> viewModel.bookDesk()
                GroupLinkList.GROUP_LINK_BOOK_MEETING -> viewModel.scheduleRoom()
                else -> onGroupDeepLinkClicked(item.linkTarget ?: "")
            }
            is ActionItemUIModel.Blank -> Unit
        }
    }

    /**
     * An article with a link target follows it in the app; otherwise its url is opened.
     */
    private fun onArticleClicked(item: ArticleItemUIModel) {
        val linkTarget = item.linkTarget
        // The link target wins over the url when both are set, and an article with neither does
        // nothing.
        if (!linkTarget.isNullOrEmpty()) {
            onGroupDeepLinkClicked(linkTarget)
        } else if (!item.url.isNullOrEmpty()) {
            OptixNavUtils.openChromeTab(activity, item.url)
        }
    }

    override fun onGroupDeepLinkClicked(linkUrl: String) {
        // Handles the same three booking links as onActionClicked, plus check-in and the venue
        // profile; any other value is passed to the inherited openSharedDeepLinks.
        when (linkUrl) {
            GroupLinkList.GROUP_LINK_BOOK_ROOM -> viewModel.bookRoom()
            GroupLinkList.GROUP_LINK_BOOK_DESK -> viewModel.bookDesk()
            GroupLinkList.GROUP_LINK_BOOK_MEETING -> viewModel.scheduleRoom()
            GroupLinkList.GROUP_LINK_CHECK_IN -> viewModel.toggleCheckIn()
            GroupLinkList.GROUP_LINK_VENUE_PROFILE -> viewModel.showSelectedVenueLocation()
            else -> openSharedDeepLinks(linkUrl)
        }
    }

    /**
     * The home screen's items report their clicks through the typed listeners above.
     */
    override fun onGroupItemClicked(item: GroupItem) {
    }

    override fun showFullScreenRefresh(refreshing: Boolean) {
        // If the host is not a GenericActivity, the loading-screen calls are skipped, but hiding
        // still stops the swipe indicator.
        val host = activity as? GenericActivity
        if (refreshing) {
            host?.showLoadingScreen(true)
        } else {
            host?.hideLoadingScreen(true)
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun showHomepageGroups(groups: List<Group>) {
        // The loaded home screen ends with the footer row; the loading skeleton has none.
        this.groups = if (groups.any { it is LoadingGroup }) groups else groups + FooterGroup()
        swipeRefreshLayout.isRefreshing = false
        recyclerView.setGroups(this.groups)
    }

    override fun showError(e: Throwable) {
        swipeRefreshLayout.isRefreshing = false
        // Context is null once the fragment is detached; the toast is then skipped, but the swipe
        // indicator has already been stopped.
        if (context != null) {
            Toast.makeText(context, R.string.homepage_load_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Writes the status into every check-in action on screen and redraws the list.
     */
    override fun showCheckInStatus(status: CheckIn, animate: Boolean) {
        // Ends any full-screen loading and the swipe indicator first, so the redraw below happens
        // with the loading states cleared.
        showFullScreenRefresh(false)
        // The status is written into the objects already on screen instead of reloading, then the
        // same list is set again to redraw. Only CheckIn items inside ActionsSection groups are
        // touched.
        groups.filterIsInstance<ActionsSection>().forEach { section ->
            section.items.filterIsInstance<ActionItemUIModel.CheckIn>().forEach { it.checkIn = status }
        }
        recyclerView.setGroups(groups)
    }

    override fun showCheckInError(e: Throwable) {
        if (context != null) {
            Toast.makeText(context, R.string.homepage_check_in_failed, Toast.LENGTH_LONG).show()
        }
    }

    override fun openScheduleRoomBooking(bookingSpecId: Int) {
        OptixNavUtils.Bookings.openScheduleRoomBooking(context, bookingSpecId)
    }

    override fun openBookingScheduler(bookingSpecId: Int) {
        OptixNavUtils.Bookings.openScheduler(context, bookingSpecId)
    }

    override fun openVenueProfile(venueLocation: VenueLocation) {
        // Only the location id is passed on; the profile screen works from that id alone.
        OptixNavUtils.Venue.showVenueLocationProfile(context, venueLocation.locationId)
    }

    override fun openSpacesListing(bookingSpecId: Int, bookingType: String) {
        OptixNavUtils.Bookings.planBooking(context, bookingSpecId, bookingType)
    }

    override fun showCanvas(canvas: Canvas) {
        // context!! throws if the view model calls this after the fragment has been detached.
        CanvasWebViewActivity.start(context!!, canvas)
    }
}
