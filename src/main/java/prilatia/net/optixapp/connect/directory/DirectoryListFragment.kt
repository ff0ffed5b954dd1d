/*
 * Shows the directory's members in a RecyclerView, with the data loaded through an injected view
 * model that calls back into this fragment through the DirectoryLifeCycle.View methods. The host
 * activity decides the flag passed to the adapter and to the divider, and when the host is a
 * DirectoryPickerActivity the current user is dropped from every list shown. Clicks coming from
 * the adapter are passed on to the host if it implements DirectoryClickListener. The view model is
 * attached in onActivityCreated and onResume and detached in onPause, which also disposes any load
 * still running.
 */
package prilatia.net.optixapp.connect.directory

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity
import prilatia.net.optixapp.connect.di.ConnectInjector
import prilatia.net.optixapp.widgets.DividerItemDecoration

class DirectoryListFragment : Fragment(), DirectoryLifeCycle.View, DirectoryListAdapter.DirectoryListClickListener {

    private lateinit var adapter: DirectoryListAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * Stays null when the host does not implement DirectoryClickListener, so every forwarding call
     * below then does nothing.
     */
    private var clickListener: DirectoryClickListener? = null

    private var loadPending = false
    private var reloadOnResume = false

    @Inject
    internal lateinit var viewModel: DirectoryListViewModel

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        clickListener = try {
            activity as DirectoryClickListener
        } catch (ex: ClassCastException) {
            // the activity doesn't implement click listener
            null
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.include_simple_recyclerview, container, false)

        // recyclerView is lateinit, so onActivityCreated must run after this assignment or the
        // property access throws.
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView

        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Injection has to come before any use of the lateinit viewModel further down.
        ConnectInjector.inject(this)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)


        // Under ActiveBookingActivity the list is registered with that activity's bottom sheet
        // delegate.
        if (activity is ActiveBookingActivity) {
            (activity as ActiveBookingActivity).bottomSheetDelegate.setSheetOffsetForScrollableElement(recyclerView)
        }

        // Both branches build the same adapter and divider. Only the boolean differs, and it is
        // true only under DirectoryActivity.
        if (activity is DirectoryActivity) {
            adapter = DirectoryListAdapter(activity!!, this, true)

            val divider = ContextCompat.getDrawable(activity!!, R.drawable.list_divider)
            val leftMargin = resources.getDimensionPixelSize(R.dimen.listItem_w_avatar_title_subtitle_title_margin)
            recyclerView.addItemDecoration(DividerItemDecoration(divider, leftMargin, 0, true))

        } else {
            adapter = DirectoryListAdapter(activity!!, this, false)

            val divider = ContextCompat.getDrawable(activity!!, R.drawable.list_divider)
            val leftMargin = resources.getDimensionPixelSize(R.dimen.listItem_w_avatar_title_subtitle_title_margin)
            recyclerView.addItemDecoration(DividerItemDecoration(divider, leftMargin, 0, false))
        }

        recyclerView.adapter = adapter

        // The view is attached before loading so that the load's callbacks reach this fragment.
        // onResume attaches again, which only reassigns the same reference.
        viewModel.onViewAttached(this)

        // load members

        loadPending = true
        viewModel.loadMembers()
    }


    override fun onResume() {
        super.onResume()
        viewModel.onViewAttached(this)
        if (reloadOnResume) {
            reloadOnResume = false
            viewModel.loadMembers()
        }
    }

    override fun onPause() {
        super.onPause()
        // Detaching clears the view model's subscriptions, so a load still running at pause never
        // delivers, and resuming starts it again.
        reloadOnResume = loadPending
        viewModel.onViewDetached()
    }

    /**
     * Clears any pending full-list load first so that its result cannot overwrite the filtered
     * list passed in. By default no location or skill filter is applied.
     */
    fun showFilteredListOfMembers(members: MutableList<Member>, locationIds: List<Int> = listOf(), skills: List<String> = listOf()) {

        viewModel.clearDisposable()
        loadPending = false
        reloadOnResume = false

        if (activity is DirectoryPickerActivity) {
            // The removal mutates the caller's list in place, and only the first match is removed.
            // For example, [A, me, B] becomes [A, B].
            val currentUserId = APIAuthService.getUserId(activity!!)
            // filter out current user as a member to pick
            val firstOrNull = members.firstOrNull { it.userId == currentUserId }
            firstOrNull?.let {
                members.remove(it)
            }
        }

        adapter.setMembers(members, locationIds, skills)
    }

    /**
     * The view model passes in a fresh ArrayList, so the removal below leaves the repository's
     * emitted list untouched.
     */
    override fun showListOfMembers(members: MutableList<Member>) {

        if (activity is DirectoryPickerActivity) {
            val currentUserId = APIAuthService.getUserId(activity!!)
            // filter out current user as a member to pick
            val firstOrNull = members.firstOrNull { it.userId == currentUserId }
            firstOrNull?.let {
                members.remove(it)
            }
        }

        loadPending = false
        adapter.setMembers(members)
    }


    override fun showRefreshing(refreshing: Boolean) {
        // The callback can arrive after the fragment has left its activity, and returning here
        // avoids casting null.
        if (activity == null) {
            return
        }

        // The host is cast to GenericActivity to toggle its loading screen.
        if (refreshing) {
            (activity as GenericActivity).showLoadingScreen(false)
        } else {
            (activity as GenericActivity).hideLoadingScreen(false)
        }
    }

    /**
     * The Throwable is not shown to the user; the message is always the same.
     */
    override fun showErrorMessage(t: Throwable) {
        Toast.makeText(context, "Error occurred while loading list of users", Toast.LENGTH_LONG).show()
    }


    /**
     * filter list by the query string
     */
    fun filterResultsWithString(query: String) {
        // The query is handed to the adapter, which applies it to the rows it holds.
        adapter.setQueryString(query)
    }

    override fun onMemberClicked(member: Member) {
        clickListener?.onMemberClicked(member)
    }

    override fun onPresenceChipClicked() {
        clickListener?.onPresenceChipClicked()
    }

    override fun onSkillChipClicked() {
        clickListener?.onSkillChipClicked()
    }

    override fun onClearChipClicked() {
        // Reloads the full, unfiltered list before the host is told that the chips were cleared.
        loadPending = true
        viewModel.loadMembers()
        clickListener?.onClearChipClicked()
    }

    //  ---------------  INTERFACING ---------------
    interface DirectoryClickListener {
        fun onMemberClicked(member: Member)
        fun onPresenceChipClicked()
        fun onSkillChipClicked()
        fun onClearChipClicked()
    }

    companion object {

        // static factory method

        fun instance(): DirectoryListFragment {
            // Returns a new fragment with no arguments set.
            return DirectoryListFragment()
        }
    }

}
