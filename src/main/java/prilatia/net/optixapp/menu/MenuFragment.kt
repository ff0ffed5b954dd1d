/*
 * Builds and drives the app's "more" menu tab, a RecyclerView of navigation rows assembled from
 * feature flags, venue settings, the signed-in user and extension links held by MenuViewModel.
 * onCreate injects the repositories. onCreateView then creates the view model and builds both item
 * lists, and onStart/onStop attach and detach the fragment as the view model's view, which
 * receives badge counts and booking targets. Clicks are dispatched first by the row's numeric type
 * and then by comparing its title with localized strings, so the visible text is also the routing
 * key. Tapping the header row toggles the adapter between the navigation list and a smaller
 * account list, and presence-settings problems are tracked by a delegate attached only between
 * onResume and onPause.
 */
package prilatia.net.optixapp.menu

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity
import prilatia.net.optixapp.activities.more.PrivacyPolicyActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.more.TermsOfServiceActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.beacons.monitoring.PresenceSettingsActivityDelegate
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity
import prilatia.net.optixapp.canvas.data.Canvas
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity
import prilatia.net.optixapp.connect.UserProfileViewActivity
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.menu.adapter.DrawerRecyclerViewAdapter
import prilatia.net.optixapp.menu.adapter.NavigationItem
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venueSettings.Constants

/**
 * The screen responsible for displaying all the additional and less commonly used functions.
 * Full of logic around showing/hiding different features according
 * to configurations or permissions.<br/>
 */
class MenuFragment: MainNavigationFragment(), MenuLifecycle.View {

    /**
     * Injected in onCreate; onCreateView passes these repositories into the view model, so the
     * inject call must run before the view is created.
     */
    @Inject lateinit var connectRepository: ConnectRepository
    @Inject lateinit var beaconsRepository: BeaconsRepository
    @Inject lateinit var bookingRepository: BookingsRepository
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var paymentRepository: PaymentRepository
    @Inject lateinit var plansRepository: PlansRepository

    /**
     * Null until buildNavigationMenu first runs; every badge, presence and toggle update goes
     * through safe calls, so they do nothing before then.
     */
    private var adapter: DrawerRecyclerViewAdapter? = null
    private lateinit var menuRecyclerView: RecyclerView
    private lateinit var settingsDelegate: PresenceSettingsActivityDelegate
    private var user: User? = null
    private lateinit var viewModel: MenuLifecycle.ViewModel

    /**
     * Rows of the main navigation view: the header, then the non-empty sections in order, the
     * version row and an optional active-booking row. Cleared and refilled on every rebuild.
     */
    private val mNavItems = ArrayList<NavigationItem>()
    /**
     * Rows of the account view shown after the header is tapped; refilled only by buildDrawerMenu.
     */
    private val mUserItems = ArrayList<NavigationItem>()
    /**
     * True while the adapter shows mNavItems; profileButtonClicked flips it after each swap.
     */
    private var isShowingNavItems = true
    /**
     * Text of the version row, "Version: " followed by the package version name; stays empty if
     * reading the package info throws on the first build.
     */
    private var versionName = ""

    /**
     * Request code for screens whose result may carry an updated user under the "user" extra; both
     * the profile and private-detail screens use it.
     */
    val RESULT_CODE_PROFILE = 1
    val RESULT_CODE_MAKE_ROOM_BOOKING = 2

    companion object {
        /**
         * Returns a new instance of [MenuFragment], which is used as
         * a navigation tab in the [HomeActivity].<br/>
         *
         * Writing an additional parameters into the [Fragment]'s [Bundle] allows us take an advantage
         * of Androids fragment recreation and instance persisting mechanism that is built into the devices.
         *
         * @return new instance of [MenuFragment].
         */
        @JvmStatic
        fun instance(scrollState: Parcelable?): MenuFragment {
            // The scroll state is kept in the arguments so a recreated fragment still has it;
            // onActivityCreated reads it back under the same "scroll_y" key.
            val args = Bundle()
            args.putParcelable("scroll_y",scrollState)

            val fragment = MenuFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before onCreateView, which reads the injected repositories.
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view  = inflater.inflate(R.layout.fragment_menu, container, false)

        val application = PrilatiaApplication.instance(activity)
        // A new view model is created with each view, and onStart attaches this fragment to it.
        viewModel = MenuViewModel(application, connectRepository,
                bookingRepository, userRepository, venueRepository,
                paymentRepository, plansRepository)

        menuRecyclerView = view.findViewById(R.id.navList)
        val mnLayoutManager = LinearLayoutManager(activity)
        menuRecyclerView.layoutManager = mnLayoutManager

        // Despite the name, this is a color int read from resources and handed to the divider
        // decoration.
        val decorationDividerWidth = ContextCompat.getColor(context!!, R.color.white_smoke)
        val
                decoration = DrawerRecyclerViewAdapter.SpaceDecorator(decorationDividerWidth)
        menuRecyclerView.addItemDecoration(decoration)

        if (activity is HomeActivity) {
            (activity as HomeActivity).displayFragmentSeparatorView(true)
        }

        // Read before buildDrawerMenu, which fills the header and account rows from it; a null
        // user gives empty names, email and avatar.
        user = APIAuthService.getAuthenticatedUser(context)

        settingsDelegate = PresenceSettingsActivityDelegate()
        // The view model must already exist here, since building the section list reads its canvas
        // and extension lists.
        buildDrawerMenu()
        // Requested after the first build, so the first list shows only what the view model
        // already holds; newly loaded links appear only once buildNavigationMenu runs again.
        viewModel.getExtensionsFromServer()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity != null && activity is HomeActivity) {

            // Written by instance; null when no state was passed in.
            val state = arguments?.getParcelable<Parcelable>("scroll_y")
            //post lets other pending callbacks finish first,
            //so the state is restored reliably
            menuRecyclerView.post(Runnable {
                if (activity != null) {
                    (activity as HomeActivity).changeAppBarLayout()
                    // Runs after the adapter was set in onCreateView, so the restored position
                    // applies to the already built list.
                    menuRecyclerView.layoutManager!!.onRestoreInstanceState(state)
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onViewDetached in onStop, so view-model callbacks reach the fragment only
        // while it is started.
        viewModel.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.onViewDetached()
    }

    override fun onResume() {
        super.onResume()

        // Attached on every resume and detached in onPause. Both callbacks refresh the presence
        // badge only when the beacons feature is on, and the isAttached check drops any callback
        // that arrives once the delegate is detached.
        settingsDelegate.onAttach(activity!!, object : PresenceSettingsActivityDelegate.Callback {
            override fun onBluetoothStateChanged(enabled: Boolean) {
                if (Features.with(context).hasFeature("feature.beacons") && settingsDelegate.isAttached) {
                    showPresenceSettingsCount(settingsDelegate.deviceSettingsProblemsCount)
                }
            }

            override fun onLocationStateChanged(enabled: Boolean) {
                if (Features.with(context).hasFeature("feature.beacons") && settingsDelegate.isAttached) {
                    showPresenceSettingsCount(settingsDelegate.deviceSettingsProblemsCount)
                }
            }
        })
        // Starts the asynchronous location settings check; its result reaches the callback above.
        settingsDelegate.getLocationServicesStatus()
    }

    override fun onPause() {
        super.onPause()

        // Balances the onAttach made in onResume.
        settingsDelegate.onDetach(activity!!)
    }

    override fun getCurrentScrollState(): Parcelable? {
        // Exposes the list's layout state, the same kind of Parcelable that instance stores and
        // onActivityCreated restores.
        return menuRecyclerView.layoutManager!!.onSaveInstanceState()
    }

    private fun buildDrawerMenu() {

        // Cleared first so repeated calls, such as from showProfileAvatar, don't append a second
        // set of account rows.
        mUserItems.clear()
        /*
         * Item types:
         * 1 regular item
         * 2 user profile header
         * 3 version row
         * 4 active booking row
         */
        val firstName = user?.firstname ?: ""
        val lastName = user?.lastname ?: ""
        val email = user?.email ?: ""
        val avatar = user?.imageLgPath ?: ""

        // Type 2 header built from the same user fields as the one in mNavItems, so tapping it in
        // either list toggles back to the other.
        mUserItems.add(NavigationItem(2, "", -1, true, true, true, firstName, lastName, email, avatar))

        var title = getString(R.string.drawer_item_your_profile)
        mUserItems.add(NavigationItem(1, title, R.drawable.ic_profile, true, false, false))

        title = getString(R.string.drawer_item_your_private_detail)
        mUserItems.add(NavigationItem(1, title, R.drawable.ic_invitees, false, false, false))

        title = getString(R.string.drawer_item_settings)
        mUserItems.add(NavigationItem(1, title, R.drawable.ic_settings, false, false, false))

        // Shown only when venueRepository.isOptixContainer() is true; clicking it calls
        // switchVenue on a GenericActivity host.
        if (venueRepository.isOptixContainer()) {
            title = getString(R.string.drawer_item_switch_venue)
            mUserItems.add(NavigationItem(1, title, R.drawable.ic_settings1, false, false, false))
        }

        title = getString(R.string.drawer_item_logout)
        mUserItems.add(NavigationItem(1, title, R.drawable.ic_logout, false, true, true))

        // Any exception from the package lookup is only logged and leaves versionName at its
        // previous value.
        try {
            var pInfo: PackageInfo? = null
            if (context != null && context?.packageManager != null) {
                pInfo = context?.packageManager!!.getPackageInfo(context?.packageName, 0)
            }
            versionName = "Version: " + pInfo?.versionName
        } catch (e: Exception) {
            Log.d("Exception: ", e.toString())
        }

        // The navigation list is rebuilt as well, so its header shows the same user as the account
        // list.
        buildNavigationMenu()
    }

    /**
     * Declared by the view contract, so it can be called again from outside the fragment; each
     * call rebuilds mNavItems from scratch and installs a new adapter.
     */
    override fun buildNavigationMenu() {
        //Create sections
        val sections = ArrayList<ArrayList<NavigationItem>>()

        // Five section lists, added to sections in fixed order: bookings, team, contact,
        // extensions, more. A section left empty contributes no rows.
        val bookingItems = ArrayList<NavigationItem>()
        val teamItems = ArrayList<NavigationItem>()
        val contactItems = ArrayList<NavigationItem>()
        val extensionsItems = ArrayList<NavigationItem>()
        val moreItems = ArrayList<NavigationItem>()

        /**
         *Bookings
         */
        var string = getString(R.string.drawer_item_book_a_room)
        bookingItems.add(NavigationItem(1, string, R.drawable.ic_room, false, false, false))

        // Feature flags are queried per row; the desk flag gates both the book-a-desk and the
        // my-desk-bookings rows.
        if (Features.with(context).hasFeature("feature.desk")) {
            string = getString(R.string.drawer_item_book_a_desk)
            bookingItems.add(NavigationItem(1, string, R.drawable.ic_desk, false, false, false))
        }

        if (Features.with(context).hasFeature("feature.schedule_meeting")) {
            string = getString(R.string.drawer_item_schedule)
            bookingItems.add(NavigationItem(1, string, R.drawable.ic_meeting, false, false, false))
        }

        string = getString(R.string.drawer_item_my_room_bookings)
        bookingItems.add(NavigationItem(1, string, R.drawable.ic_room_bookings, false, false, false))

        if (Features.with(context).hasFeature("feature.desk")) {
            string = getString(R.string.drawer_item_my_desk_bookings)
            bookingItems.add(NavigationItem(1, string, R.drawable.ic_list, false, false, false))
        }

        /**
         *Team
         */

        if (Features.with(context).hasFeature("feature.teams")) {
            string = getString(R.string.drawer_item_team)
            teamItems.add(NavigationItem(1, string, R.drawable.ic_dark_capacity, false, false, false))
        }

        if (Features.with(context).hasFeature("feature.plans")) {
            string = getString(R.string.drawer_item_plans)
            teamItems.add(NavigationItem(1, string, R.drawable.ic_plan, false, false, false))
        }

        // When the payment-methods speciality is set, both payment methods and invoices are
        // hidden; otherwise invoices always show and payment methods only if the venue has any.
        if (!Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled")) {
            if (VenueSettings.with(context).hasAnyPaymentMethods()) {
                string = getString(R.string.drawer_item_payment_methods)
                teamItems.add(NavigationItem(1, string, R.drawable.ic_payment_methods, false, false, false))
            }

            string = getString(R.string.drawer_item_invoices)
            teamItems.add(NavigationItem(1, string, R.drawable.ic_invoices, false, false, false))
        }

        /**
         *Contact
         */

        if (Features.with(context).hasFeature("feature.report_issues")) {
            string = getString(R.string.drawer_item_report_issue)
            contactItems.add(NavigationItem(1, string, R.drawable.ic_report_issue, false, false, false))
        }

        string = getString(R.string.drawer_item_faq)
        contactItems.add(NavigationItem(1, string, R.drawable.ic_faq, false, false, false))

        // Copied to a local val so the null check smart-casts. Contact host shows only for a
        // signed-in user who is not an admin of the current venue; with no user it is hidden.
        val tempUser = user
        if (tempUser != null && !tempUser.isVenueAdmin(APIVenueService.venue)) {
            string = getString(R.string.drawer_item_contact_host)
            contactItems.add(NavigationItem(1, string, R.drawable.ic_contact_host, false, false, false))
        }

        /**
         *Extensions
         */

        for (i in 0 until viewModel.getMoreCanvasList().size) {
            // Null canvas titles become empty strings; the title is later the only key used to
            // find the canvas again on click.
            string = viewModel.getMoreCanvasList()[i].title() ?: ""
            extensionsItems.add(NavigationItem(1, string,R.drawable.ic_link, false, false, false))
        }
        for (i in 0 until viewModel.getExtensions().size) {
            string = viewModel.getExtensions()[i].getTitle()
            extensionsItems.add(NavigationItem(1, string,R.drawable.ic_link, false, false, false))
        }

        /**
         *More
         */

        string = getString(R.string.drawer_item_terms_of_service)
        moreItems.add(NavigationItem(1, string, R.drawable.ic_terms, false, false, false))

        string = getString(R.string.drawer_item_privacy_policy)
        moreItems.add(NavigationItem(1, string, R.drawable.ic_locked, false, false, false))

        if (Features.with(context).hasFeature("feature.beacons")) {
            string = getString(R.string.drawer_item_beacons)
            moreItems.add(NavigationItem(1, string, R.drawable.ic_bluetooth_menu, false, false, false))
        }

        // The order of these calls is the on-screen order of the sections.
        sections.add(bookingItems)
        sections.add(teamItems)
        sections.add(contactItems)
        sections.add(extensionsItems)
        sections.add(moreItems)

        // The header row goes first in mNavItems, ahead of every section.
        mNavItems.clear()
        mNavItems.add(NavigationItem(2, "", -1, true, true, true,
                user?.firstname?: "", user?.lastname?: "", user?.email?: "",
                user?.imageLgPath?: ""))

        //If we have sections, add them to navItems
        for (section in sections) {
            // The first row gets the top marker and the last row the bottom markers; a one-row
            // section, for example team with only invoices, gets both on the same item.
            for (i in section.indices) {
                if (i==0) {
                    section[i].isFirstSectionRow = true
                }
                if (i == (section.size - 1)) {
                    section[i].isLastSectionRow = true
                    section[i].showSectionBottomBorder = true
                }
                mNavItems.add(section[i])
            }
        }

        // Type 3 version row; tapping it is handled in navigationItemClicked(NavigationItem).
        mNavItems.add(NavigationItem(3, versionName, -1, false, false, false))

        // The host must be both an ActiveBookingActivity and a HomeActivity; the type 4 row then
        // appears last and reuses versionName as its title.
        if (activity is ActiveBookingActivity && activity is HomeActivity) {
            val hasActiveBooking = (activity as ActiveBookingActivity).hasActiveBooking()
            if (hasActiveBooking) {
                mNavItems.add(NavigationItem(4, versionName, -1, false, false, false))
            }
        }

        // A new adapter on each rebuild; its click listener routes every row through
        // navigationItemClicked.
        adapter = DrawerRecyclerViewAdapter(context!!, mNavItems)
        adapter?.menuItemClickListener = (object: DrawerRecyclerViewAdapter.MenuItemClickListener{
            override fun onItemClick(item: NavigationItem) {
                navigationItemClicked(item)
            }
        })

        menuRecyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    private fun navigationItemClicked(navItem: NavigationItem) {

        // Type 2 toggles the lists, type 3 may open the beacon testing screen and type 1 routes by
        // title; type 4 rows get no action here.
        if (navItem.type == 2) {
            profileButtonClicked()
        } else if (navItem.type == 3) {
            val email: String = APIAuthService.getCachedEmailAddress(context)
            // The testing screen opens only when the cached email ends with this domain; for any
            // other email the tap does nothing.
            if (email.endsWith("company.example")) {
                startActivity(Intent(context, BeaconsTestingActivity::class.java))
            }
        } else if (navItem.type == 1) {
            navigationItemClicked(navItem.title)
        }
    }

    private fun profileButtonClicked() {
        // Starting from true, the first tap shows mUserItems and sets the flag to false; the next
        // tap shows mNavItems again. The same adapter is reused and only its items are swapped.
        adapter?.swapItems(if (isShowingNavItems) mUserItems else mNavItems)
        adapter?.notifyDataSetChanged()

        if (adapter != null) {
            menuRecyclerView.adapter = adapter
            menuRecyclerView.refreshDrawableState()
        }

        isShowingNavItems = !isShowingNavItems
    }

    private fun navigationItemClicked(title: String) {

        // Titles are compared in this order against localized strings, so an extension whose title
        // equals a built-in label triggers the built-in action instead.
        if (title == getString(R.string.drawer_item_faq)) {
            pushFaqActivity()
        } else if (title == getString(R.string.drawer_item_terms_of_service)) {
            pushTermsActivity()
        } else if (title == getString(R.string.drawer_item_privacy_policy)) {
            pushPrivacyActivity()
        } else if (title == getString(R.string.drawer_item_beacons)) {
            OptixNavUtils.Misc.showPresenceStatus(context)
        } else if (title == getString(R.string.drawer_item_report_issue)) {
            OptixNavUtils.ReportIssue.selectIssue(context)
        } else if (title == getString(R.string.drawer_item_my_room_bookings)) {
            OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_ROOM)
        } else if (title == getString(R.string.drawer_item_my_desk_bookings)) {
            OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_DESK)
        } else if (title == getString(R.string.drawer_item_payment_methods)) {
            OptixNavUtils.Payments.showAllPaymentMethods(context)
        } else if (title == getString(R.string.drawer_item_invoices)) {
            OptixNavUtils.Payments.showInvoices(context)
        } else if (title == getString(R.string.drawer_item_contact_host)) {
            // With no selected location nothing happens; a location without a host shows a toast
            // instead of opening the chat.
            val location = VenueLocation.getSelectedVenueLocation(context)

            if (location != null) {
                if (location.host == null) {
                    Toast.makeText(context, "This organization has not set their venue host", Toast.LENGTH_LONG).show()
                } else {
                    OptixNavUtils.Connect.openChat(context, location.host.userId,
                            location.host.fullName, location.host.roundImage)
                }
            }
        } else if (title == getString(R.string.drawer_item_team)) {
            OptixNavUtils.Organizations.showTeamsOverView(context)
        } else if (title == getString(R.string.drawer_item_schedule)) {
            scheduleRoom()
        } else if (title == getString(R.string.drawer_item_plans)) {
            OptixNavUtils.Organizations.showPlans(context)
        } else if (title == getString(R.string.drawer_item_book_a_desk)) {
            bookDesk()
        } else if (title == getString(R.string.drawer_item_book_a_room)) {
            bookRoom()
        } else if (title == getString(R.string.drawer_item_logout)) {
            if (activity is GenericActivity) {
                (activity as GenericActivity).logout()
            }
        } else if (title == getString(R.string.drawer_item_your_profile)) {
            pushProfileActivity()
        } else if (title == getString(R.string.drawer_item_your_private_detail)) {
            pushPrivateDetailActivity()
        } else if (title == getString(R.string.drawer_item_settings)) {
            pushSettingsActivity()
        } else if (title == getString(R.string.drawer_item_switch_venue)) {
            if (activity is GenericActivity) {
                (activity as GenericActivity).switchVenue()
            }
        } else {
            // Reaching this branch means the title matched no built-in label, so it can only
            // belong to an extension or canvas row.
            if (viewModel.getExtensions().isEmpty() && viewModel.getMoreCanvasList().isEmpty()) {
                return
            }

            // Every extension whose title matches is opened, not just the first, and the canvas
            // loop below still runs afterwards.
            for (link in viewModel.getExtensions()) {
                if (title == link.getTitle()) {
                    OptixNavUtils.Misc.openCustomExtensions(context, link.getUrl(), link.getTitle())
                }
            }

            for (canvase in viewModel.getMoreCanvasList()) {
                if (title == canvase.title()) {
                    CanvasWebViewActivity.start(context!!,
                            Canvas(canvase.url(), canvase.title()))
                }
            }
        }
    }

    override fun showProfileAvatar() {
        // Rereads the cached authenticated user; when one exists it replaces user and both lists
        // are rebuilt so the header shows the new name and avatar. A null result leaves the menu
        // unchanged.
        val tempUser = APIAuthService.getAuthenticatedUser(context)
        if (tempUser != null) {
            user = tempUser
            buildDrawerMenu()
        }
    }

    override fun updateWarningBadgesCount(unreadMessages: Int, overdueInvoices: Int,
                                          pendingPlans: Int, unverifiedPayment: Boolean) {

        // Counts go to the current adapter and are followed by a full redraw; before the first
        // build the adapter is null and nothing happens.
        adapter?.setUnreadMessagesCount(unreadMessages)
        adapter?.setOverdueInvoicesCount(overdueInvoices)
        adapter?.setPendingPlansCount(pendingPlans)
        adapter?.setUnverifiedItemWarning(unverifiedPayment)
        adapter?.notifyDataSetChanged()
    }

    //Called by the presence settings status callbacks
    fun showPresenceSettingsCount(problemCount: Int) {
        // Called from the presence delegate callbacks set up in onResume, with the delegate's
        // problem count.
        adapter?.setPresenceItemCount(problemCount)
        adapter?.notifyDataSetChanged()
    }

    fun bookRoom() {
        // Also reached from onActivityResult when the room bookings screen returns its
        // first-booking result codes.
        viewModel.bookRoom()
    }

    fun bookDesk() {
        viewModel.bookDesk()
    }

    fun scheduleRoom() {
        viewModel.scheduleRoom()
    }

    private fun pushFaqActivity() {
        val url = Constants.serverUrl("https://faq.example/for-users-app-faqs")
        OptixNavUtils.Misc.openCustomExtensions(context, url, "FAQ")
    }

    private fun pushTermsActivity() {
        startActivity(Intent(context, TermsOfServiceActivity::class.java))
    }

    private fun pushPrivacyActivity() {
        startActivity(Intent(context, PrivacyPolicyActivity::class.java))
    }

    private fun pushProfileActivity() {
        // Without a user the profile tap does nothing.
        val tempUser = user ?: return

        val member = Member(tempUser.memberId, tempUser.userId, tempUser.firstname, tempUser.lastname,
                tempUser.email, tempUser.imageLgPath, null, null, null, tempUser.company,
                tempUser.title)

        val intent = Intent(context, UserProfileViewActivity::class.java)
        // The user is sent both as itself under "User" and as a Member built from its fields, with
        // null passed for three of the Member constructor arguments.
        intent.putExtra("User", tempUser as Parcelable)
        intent.putExtra("Member", member as Parcelable)
        startActivityForResult(intent, RESULT_CODE_PROFILE)
    }

    private fun pushPrivateDetailActivity() {
        val activity = Intent(context, MyPrivateDetailActivity::class.java)
        // Shares the profile request code, so its result is handled by the same "user" check in
        // onActivityResult.
        startActivityForResult(activity, RESULT_CODE_PROFILE)
    }

    private fun pushSettingsActivity() {
        val intent = Intent(context, SettingsActivity::class.java)
        // The nullable cast accepts a missing user, so this extra may be null.
        intent.putExtra("User", user as Parcelable?)
        startActivity(intent)
    }

    override fun openSpacesListing(bookingSpecId: Int, bookingType: String) {
        // Part of the view contract; the fragment only forwards the spec id and booking type to
        // the navigation helpers.
        OptixNavUtils.Bookings.planBooking(context, bookingSpecId, bookingType)
    }

    override fun openScheduleRoomBooking(bookingSpecId: Int) {
        OptixNavUtils.Bookings.openScheduleRoomBooking(context, bookingSpecId)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK result that carries a "user" extra updates the user; any other result
        // is ignored.
        if (requestCode == RESULT_CODE_PROFILE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user")) {
                // showProfileAvatar then reloads the cached authenticated user, which replaces
                // this value whenever one exists.
                user = data.getParcelableExtra<User>("user")
                showProfileAvatar()
            }
        } else if (requestCode == RESULT_CODE_MAKE_ROOM_BOOKING) {
            // For this request code, the bookings screen's first-booking codes choose a room or
            // desk booking; any other code does nothing.
            if (resultCode == MyRoomBookingsActivity.MAKE_FIRST_ROOM_BOOKING) {
                viewModel.bookRoom()
            } else if (resultCode == MyRoomBookingsActivity.MAKE_FIRST_DESK_BOOKING) {
                viewModel.bookDesk()
            }
        }
    }

    /**
     * Identifies this fragment's tab in the main navigation, paired with the page title resource
     * below.
     */
    override val navigationId get() = R.id.navigation_icon_4

    override fun getPageTitleResId() = R.string.main_navigation_item_4_title

}
