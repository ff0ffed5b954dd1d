/*
 * Lets a member pick several desks from a searchable list and pass them on for booking
 * confirmation. The booking spec id arrives as an intent extra, and the lazily built presenter
 * receives the whole intent along with the injected repositories. Taps and checkbox changes write
 * the selected flag straight onto the desk items, while the search box only feeds the adapter's
 * filter. The selection count and the confirm step read the filter's originals() list rather than
 * the displayed getItems() list. The presenter answers with desks to show or with a spec id, which
 * opens the confirmation screen.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.handleBookingSpecError
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository

class MultiDeskSelectionActivity : GenericActivity(), MultiDeskSelectionContract.View {

    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var bookingRepository: BookingsRepository
    @Inject lateinit var userRepo: UserRepository

    /**
     * Casts on every read, so it is only usable after onCreate assigns a DeskSelectionAdapter;
     * before that the cast throws.
     */
    private val deskAdapter get() = recyclerView.adapter as DeskSelectionAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var confirmBtn: Button
    private lateinit var hintTextView: TextView
    private val sumTextView: TextView by bind(R.id.sumTextView)
    /**
     * Lazy because the repositories are injected: the first access is onViewAttached in onCreate,
     * which runs after appComponent.inject(this).
     */
    private val presenter: MultiDeskSelectionContract.Presenter by lazy {
        MultiDeskSelectionPresenter(
                intent,
                venueRepository,
                bookingRepository,
                userRepo
        )
    }
    private var inSearch = false

    companion object {

        /**
         * The id travels as the "bookingSpecId" extra and reaches the presenter inside the intent.
         */
        @JvmStatic
        fun start(context: Context, bookingSpecId: Int) {
            context.startActivity(
                    Intent(context, MultiDeskSelectionActivity::class.java)
                            .putExtra("bookingSpecId", bookingSpecId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything touches the repositories or the lazy presenter.
        appComponent.inject(this)

        setContentView(R.layout.activity_multi_desk_selection)
        setupDefaultToolbar(R.string.activityMultiDeskSelection_title)

        recyclerView = findViewById(R.id.desksRecyclerView)
        confirmBtn = findViewById(R.id.confirmButton)
        confirmBtn.setOnClickListener { onConfirmButtonClicked() }
        hintTextView = findViewById(R.id.selectionHint)

        // Rows report taps, checkbox changes and the more button by view, and the handlers below
        // resolve the position through the RecyclerView.
        val adapter = DeskSelectionAdapter(this).apply {
            itemClickListener = View.OnClickListener { onItemViewClicked(it) }
            itemCheckedListener = CompoundButton.OnCheckedChangeListener { view, checked -> onItemViewChecked(view, checked) }
            showMoreCallback = View.OnClickListener { onShowMoreViewClicked(it) }
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MultiDeskSelectionActivity).apply {
                isAutoMeasureEnabled = true
            }
            this.adapter = adapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        // Attached last, so any showDesks call it leads to finds the adapter already set.
        presenter.onViewAttached(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_menu_desk_selection, menu)

        // A null menu skips search setup, and returning true still shows the menu.
        menu?.let {
            val searchItem = it.findItem(R.id.search)
            val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
            setupSearchView(searchItem, searchView)
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onViewDetached()
    }

    override fun showDesks(desks: List<AvailableResourceListItem>) {
        deskAdapter.run {
            // Items are replaced and deskFilter.resetState runs before a full rebind; the selected
            // count is recomputed afterwards.
            items = desks
            deskFilter.resetState()
            notifyDataSetChanged()
        }
        setHintText()
    }

    override fun showError(error: Throwable) {
        // BookingSpecExpiredException has its own branch; any other throwable is shown as a
        // toast.
        when (error) {
            is BookingSpecExpiredException -> handleBookingSpecError(error)
            else -> Toast.makeText(
                    this,
                    error.localizedMessage ?: "Error occurred while loading desks.",
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun confirmSelection(bookingSpecId: Int) {
        MultiDeskBookingConfirmationActivity.start(this, bookingSpecId)
    }

    private fun onConfirmButtonClicked() {
        // Uses the same originals() source that setHintText counts.
        val selectedDesks = deskAdapter.deskFilter
                .originals()
                .filter { it.selected }
                .toList()

        // With nothing selected, a toast is shown and the presenter is never called.
        if (selectedDesks.isEmpty()) {
            Toast.makeText(
                    this,
                    getString(R.string.activityMultiDeskSelection_noSeatsSelected_msg),
                    Toast.LENGTH_SHORT
            ).show()
            return
        }
        presenter.selectDesksForBooking(selectedDesks)
    }

    private fun onItemViewClicked(itemView: View) {
        // Flips the flag in place, refreshes the count, and then rebinds only this row with an
        // ItemCheckedPayload so the checkbox matches.
        val position = recyclerView.getChildAdapterPosition(itemView)
        val item = deskAdapter.items[position]
        item.selected = !item.selected

        setHintText()

        deskAdapter.notifyItemChanged(position, AbsDeskListAdapter.ItemCheckedPayload())
    }

    private fun onItemViewChecked(itemView: View, checked: Boolean) {
        // The checkbox already shows the new state, so only the flag and the count change and no
        // rebind is asked for; a view with no holder is ignored.
        val holder = recyclerView.findContainingViewHolder(itemView)
        if (holder != null) {
            val position = holder.adapterPosition
            val item = deskAdapter.items[position]
            item.selected = checked

            setHintText()
        }
    }

    private fun onShowMoreViewClicked(itemView: View) {
        // The position is captured now and reused when a menu item is picked.
        val holder = recyclerView.findContainingViewHolder(itemView)
        if (holder != null) {
            val position = holder.adapterPosition
            showPopupMenu(itemView, position)
        }
    }

    private fun showPopupMenu(parent: View, position: Int) {
        val popup = PopupMenu(this, parent)
        popup.inflate(R.menu.popup_menu_desk_more)
        popup.setOnMenuItemClickListener {
            // the desk is looked up when the menu item is picked, not when the menu opens
            val item = deskAdapter.items[position]
            // A null id becomes -1, so null, zero and negative ids all end in the error toast; an
            // id of 42 would open room details with request code 1002.
            val workspaceId = item.availability.workspaceId ?: -1
            if (workspaceId > 0) {
                OptixNavUtils.Bookings.openRoomDetails(this, workspaceId, 1002)
            } else {
                Toast.makeText(
                        this,
                        "Error occurred while opening room detail.",
                        Toast.LENGTH_SHORT
                ).show()
            }
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    /**
     * Writes to sumTextView. The size both picks the plural form and fills its placeholder, so 3
     * selected desks give the plural string formatted with 3.
     */
    private fun setHintText() {
        val selectedDesks = deskAdapter.deskFilter
                .originals()
                .filter { it.selected }
                .toList()

        sumTextView.text = resources.getQuantityString(
                R.plurals.activityMultiDeskSelection_selected_seats_count,
                selectedDesks.size,
                selectedDesks.size
        )
    }

    private fun setupSearchView(searchItem: MenuItem, searchView: SearchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)
        searchView.queryHint = getString(R.string.activityMultiDeskSelection_search_label)
        // Submitted and typed text both go to the adapter's filter, so the list narrows while
        // typing; returning false keeps the SearchView's default handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                deskAdapter.filter.filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                deskAdapter.filter.filter(newText)
                return false
            }
        })
        // Returning true allows the expand or collapse to happen, and each change refreshes the
        // count.
        MenuItemCompat.setOnActionExpandListener(
                searchItem,
                object : MenuItemCompat.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        inSearch = true
                        setHintText()
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        inSearch = false
                        setHintText()
                        return true
                    }
                }
        )
    }


    /**
     * getFilter hands out deskFilter's filter, so search and the activity's selection reads share
     * one DeskListFilter.
     */
    class DeskSelectionAdapter(val context: Context)
        : AbsDeskListAdapter<AvailableResourceListItem>(context), Filterable {

        internal val deskFilter = DeskListFilter(this)

        /**
         * Payloads are ignored, so a partial rebind from ItemCheckedPayload repeats the full bind.
         */
        override fun onBind(holder: Holder?, item: AvailableResourceListItem, payloads: List<Any?>?) {
            holder?.checkbox?.isChecked = item.selected
            holder?.titleTextView?.text = item.availability.title
            // The thumbnail loads only when it is non-empty, not the text "null", and an http or
            // https URL; otherwise the image view is left unchanged.
            item.availability.image?.thumb?.let {
                if (it.isNotEmpty() && "null" != it) {
                    if (it.startsWith("http://") || it.startsWith("https://")) {
                        holder?.imageView?.loadCenterCrop(it)
                    }
                }
            }
        }

        override fun getFilter(): Filter {
            return deskFilter.filter
        }
    }
}
