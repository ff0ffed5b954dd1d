/*
 * Fills a GroupRecyclerView with the groups of the selected location and sends each tapped item to
 * a profile or a link. onCreateView shows HomeActivity's cached list at once when it has one.
 * onStart, a pull and refreshContent all go through loadContent, which subscribes to the cached
 * groups followed by the server groups; each emission replaces the list, with a footer added. The
 * subscription lives in one CompositeDisposable that is cleared before every load and in onStop,
 * so at most one load runs and none outlives a stopped fragment.
 */
package prilatia.net.optixapp.connect.ui

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.model.ArticleItem
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.GroupItem
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.LoadingItem
import prilatia.net.optixapp.homepage.model.ProfileItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.homepage.ui.GroupRecyclerView
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * The connect tab: the server-driven community groups of the selected location (call to action,
 * member and team profiles, articles). The cached groups are shown first, then the fresh ones.
 */
class ConnectFragment : MainNavigationFragment(), GroupItemRecyclerView.GroupItemClickListener {

    /**
     * Filled by the app component in onCreate; loadContent, first run from onStart, is the only
     * reader of both repositories.
     */
    @Inject lateinit var connectRepo: ConnectRepository
    @Inject lateinit var venueRepo: VenueRepository

    /**
     * Set in onCreateView, which runs before onStart and so before any load result writes to these
     * views.
     */
    private lateinit var recyclerView: GroupRecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Cleared, not disposed, in onStop and before each load, so the same container keeps taking
     * new subscriptions after the fragment restarts.
     */
    private val disposable = CompositeDisposable()

    /**
     * False until the first groups are on screen, so the loading placeholders are shown only then.
     */
    private var contentShown = false

    companion object {
        /**
         * Returns a new instance used as a navigation tab in the [HomeActivity]; the scroll state
         * is kept in the arguments so it survives fragment recreation. Null is allowed.
         */
        @JvmStatic
        fun instance(scrollState: Parcelable?): ConnectFragment {
            // The "scroll_y" key here must match the one onActivityCreated reads back.
            val args = Bundle()
            args.putParcelable("scroll_y", scrollState)

            val fragment = ConnectFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val navigationId: Int
        get() = R.id.navigation_icon_3

    override fun getPageTitleResId() = R.string.main_navigation_item_3_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_connect, container, false)

        recyclerView = view.findViewById<GroupRecyclerView>(R.id.groupRecyclerView)!!
        // The factory gets this fragment as its click listener, which is how taps reach
        // onGroupItemClicked and onGroupDeepLinkClicked.
        recyclerView.registerGroupItemDelegateFactory(ConnectAdapterDelegatesFactory(this))

        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // Passing false keeps the current groups on screen during a pull, unless no load has
        // delivered groups yet.
        swipeRefreshLayout.setOnRefreshListener { loadContent(false) }

        // orEmpty covers a host that is not HomeActivity as well as a missing list; in both cases
        // the cache is skipped.
        val cached = (activity as? HomeActivity)?.cachedConnectList.orEmpty()
        if (cached.isNotEmpty()) {
            showGroups(cached)
        }
        return view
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
                    recyclerView.layoutManager?.onRestoreInstanceState(state)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, so coming back to the tab brings fresh groups.
        loadContent(false)
    }

    override fun onStop() {
        super.onStop()
        // Drops a load in flight, so its callbacks never touch the views of a stopped fragment.
        disposable.clear()
    }

    override fun refreshContent(forceLoading: Boolean) {
        loadContent(forceLoading)
    }

    override fun getCurrentScrollState(): Parcelable? {
        return recyclerView.layoutManager?.onSaveInstanceState()
    }

    /**
     * Emits the cached groups of the selected location (when there are any) and then the groups
     * from the server; a failure of the server call keeps what is on screen.
     */
    private fun loadContent(forceLoading: Boolean) {
        // For example, on the first start contentShown is false, so three placeholders appear.
        // After groups arrive, a pull passes false and keeps them, while refreshContent(true)
        // shows the placeholders again.
        if (!contentShown || forceLoading) {
            showGroups(listOf(LoadingGroup(listOf(LoadingItem(), LoadingItem(), LoadingItem()))))
            // Reset so that, if this load fails or is cut short, the next load still shows
            // placeholders.
            contentShown = false
        }
        // Ends the previous load first, so the emissions of two loads never interleave on screen.
        disposable.clear()
        // take(1) reads the location once, so a later location change does not reload by itself.
        // concat asks the server only after the cache stream completes. A cache error becomes an
        // empty stream, so the server is still asked; a server error goes to the error handler.
        disposable.add(venueRepo.selectedLocationId.take(1)
                .flatMap { locationId ->
                    Flowable.concat<List<Group>>(
                            connectRepo.getCachedConnectContent(locationId).onErrorResumeNext(Flowable.empty()),
                            connectRepo.getConnectContent(locationId))
                }
                .withDefaultThreading()
                .logErrors()
                .subscribe({ groups: List<Group> ->
                    contentShown = true
                    swipeRefreshLayout.isRefreshing = false
                    // Runs for the cached emission and again for the server one. The footer is
                    // added to a new list each time, so the list the repository emitted is left as
                    // it is.
                    showGroups(groups + listOf(FooterGroup()))
                }, {
                    // Nothing is replaced, so the placeholders stay if no groups had arrived.
                    swipeRefreshLayout.isRefreshing = false
                    // The context is null once the fragment is detached; then no toast is shown.
                    if (context != null) {
                        Toast.makeText(context, R.string.connect_load_failed, Toast.LENGTH_LONG).show()
                    }
                }))
    }

    private fun showGroups(groups: List<Group>) {
        recyclerView.setGroups(groups)
    }

    override fun onGroupDeepLinkClicked(linkUrl: String) {
        openSharedDeepLinks(linkUrl)
    }

    /**
     * A profile opens the member's or the team's page; an action or article follows its link.
     */
    override fun onGroupItemClicked(item: GroupItem) {
        // Item types not matched here do nothing when tapped.
        when (item) {
            is ProfileItem -> {
                val member = item.member
                val organization = item.organization
                // A profile with both a member and an organization opens the member.
                if (member != null) {
                    OptixNavUtils.Connect.showMemberProfile(context, member)
                } else if (organization != null) {
                    OptixNavUtils.Organizations.showTeamProfilePage(context, organization.organizationId)
                }
            }
            is ActionItem -> item.linkTarget?.let { openSharedDeepLinks(it) }
            is ArticleItem -> {
                // The deep link wins over the web URL; an empty string counts as absent for both.
                val linkTarget = item.link_target
                if (!linkTarget.isNullOrEmpty()) {
                    openSharedDeepLinks(linkTarget)
                } else if (!item.url.isNullOrEmpty()) {
                    OptixNavUtils.openChromeTab(activity, item.url)
                }
            }
        }
    }
}
