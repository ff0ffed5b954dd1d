/*
 * Shows a bottom sheet where the user ticks venue locations and sees how many members match before
 * confirming. After the activity is created, it builds a PresenceFilterViewModel from the fragment
 * arguments, attaches itself as the view, installs the checkbox adapter and requests venue
 * locations, which arrive through showLocationItems. Each selection change gathers the selected
 * ids, blanks the done button behind the progress bar and asks the view model for members.
 * showListOfMembers or showErrorMessage then restores the button with a count. Done hands the
 * cached members, ids and chips to DirectoryFilterActivity and dismisses.
 */
package prilatia.net.optixapp.connect.directory

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.feed.ui.LocationSelectionLifecycle
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

class PresenceFilterFragment : ScrollableBottomFragment(), PresenceFilterLifeCycle.View {
    @Inject lateinit var connectRepository: ConnectRepository
    @Inject lateinit var venueRepository: VenueRepository

    private lateinit var recyclerView: RecyclerView
    private lateinit var doneButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var viewModel: PresenceFilterLifeCycle.ViewModel
    /**
     * Holds the latest members returned by the view model. It is not cleared on error, so the
     * button can still show the last count and done still passes the last result.
     */
    private val filteredMembers = ArrayList<Member>()

    /**
     * Casts the adapter installed by setInitialFilter, so it is only usable after
     * onActivityCreated has run.
     */
    private val adapter: ListAdapter
        get() = recyclerView.adapter as ListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs in onCreate so both repositories are set before onActivityCreated passes
        // them to the view model.
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_presence_filter, container, false)

        doneButton = view.findViewById(R.id.doneButton)
        doneButton.setOnClickListener { doneButtonPressed(false) }
        view.findViewById<Button>(R.id.clearButton).setOnClickListener { clearAllFilters() }
        progressBar = view.findViewById(R.id.completion_progress_bar)
        view.findViewById<Button>(R.id.closeButton).setOnClickListener { dismiss() }
        recyclerView = view.findViewById(R.id.desksRecyclerView)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments
        // The view model receives the Bundle built in newInstance with the selected ids, the chips
        // under "current_chips" and the search string.
        viewModel = PresenceFilterViewModel(args, connectRepository, venueRepository)
        viewModel.onViewAttached(this)

        // The adapter must exist before locations are requested, because showLocationItems writes
        // straight into it.
        setInitialFilter()
        viewModel.getVenueLocations()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with onViewAttached in onActivityCreated.
        viewModel.onViewDetached()
    }

    private fun setInitialFilter() {
        // Requires the fragment to be attached, or context!! throws.
        val adapter = ListAdapter(context!!).apply {
            itemClickListener = View.OnClickListener { v -> onItemViewClicked(v) }
            itemCheckedListener = CompoundButton.OnCheckedChangeListener { v, checked -> onItemViewChecked(v, checked) }
        }
        with(recyclerView) {
            val context = recyclerView.context
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            setHasFixedSize(true)
        }
    }

    override fun showLoading() {
        showLoading(true, 0)
    }

    /**
     * An empty button text is the loading marker that doneButtonPressed checks. Alpha and
     * clickability are reset first so a previous zero state does not stick. For example, count 0
     * gives the half-transparent, unclickable no-users text, 1 gives the singular string and 3
     * gives the plural string with 3.
     */
    fun showLoading(show: Boolean, count: Int) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            doneButton.apply {
                alpha = 1f
                isClickable = true
            }
            when {
                count == 0 -> {
                    doneButton.apply {
                        text = getString(R.string.filter_show_filtered_no_users)
                        alpha = .5f
                        isClickable = false
                    }
                }
                count == 1 -> {
                    doneButton.text = getString(R.string.filter_show_filtered_user, count)
                }
                else -> {
                    doneButton.text = getString(R.string.filter_show_filtered_users, count)
                }
            }
        }
    }

    private fun clearAllFilters() {
        // Deselects every row and then reloads, which sends an empty id list to the view model.
        adapter.items.let { items ->
            (0..(items.size - 1)).forEach { i ->
                items[i].selected = false
            }
        }
        adapter.notifyDataSetChanged()
        loadMembers()
    }

    override fun showLocationItems(items: List<LocationSelectionLifecycle.VenueLocationItem>) {
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun showListOfMembers(members: List<Member>) {
        filteredMembers.clear()
        filteredMembers.addAll(members)
        showLoading(false, members.size)
    }

    override fun showErrorMessage(t: Throwable) {
        Toast.makeText(context, "Error occurred while filtering", Toast.LENGTH_LONG).show()
        showLoading(false, filteredMembers.size)
    }

    private fun onItemViewClicked(itemView: View) {
        val position = recyclerView.getChildAdapterPosition(itemView)
        // Clicks can arrive for a row with no adapter position, such as during a layout change;
        // these are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        adapter.items[position].let {
            it.selected = !it.selected
            // The payload only marks a partial update. onBindViewHolder ignores it and rebinds the
            // checkbox from the toggled flag.
            adapter.notifyItemChanged(position, ListAdapter.ItemCheckedPayload())
        }
        loadMembers()
    }

    private fun onItemViewChecked(checkbox: View, checked: Boolean) {
        val viewHolder = recyclerView.findContainingViewHolder(checkbox)
        if (viewHolder != null && viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
            val position = viewHolder.adapterPosition
            // Writes the checkbox's state rather than toggling, so the item always matches what
            // the box shows.
            adapter.items[position].selected = checked
            loadMembers()
        }
    }

    private fun loadMembers() {
        // Despite its name, this collects location ids, not list positions. For example, selected
        // items with ids 4 and 9 give [4, 9].
        val positions = mutableListOf<Int>()
        adapter.items.filter { it.selected }.forEach {
            positions.add(it.id)
        }
        // Blanks the done button until showListOfMembers or showErrorMessage reports a count.
        showLoading(true, 0)
        viewModel.loadMembers(positions)
    }

    fun doneButtonPressed(ignoreLoading: Boolean) {
        // An empty button text means members are still loading
        if (doneButton.text == "" && !ignoreLoading) {
            return
        }

        val positions = mutableListOf<Int>()
        adapter.items.filter { it.selected }.forEach {
            positions.add(it.id)
        }

        (activity as DirectoryFilterActivity).preloadListFragment(filteredMembers, positions, viewModel.getGivenChips())
        dismiss()
    }

    /**
     * Binds each location's title and selected flag to a checkbox row. The fragment replaces items
     * wholesale and mutates their selected flags in place.
     */
    class ListAdapter(context: Context, var items: List<LocationSelectionLifecycle.VenueLocationItem> = emptyList()) : RecyclerView.Adapter<ListAdapter.Holder>() {
        var itemCheckedListener: CompoundButton.OnCheckedChangeListener? = null
        var itemClickListener: View.OnClickListener? = null
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Full binds go through the payload overload with an empty list, so both paths bind
            // identically.
            onBindViewHolder(holder, position, mutableListOf())
        }

        override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
            val item = items[position]
            holder.checkbox.isChecked = item.selected
            holder.titleTextView.text = item.title
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAdapter.Holder {
            val itemView = inflater.inflate(R.layout.list_item_title_checkbox, parent, false)
            val holder = Holder(itemView)
            // Listeners are read when a holder is created, so they must be set before the first
            // row is built, as setInitialFilter does in apply.
            holder.itemView.setOnClickListener(itemClickListener)
            holder.checkbox.setOnCheckedChangeListener(itemCheckedListener)
            return holder
        }

        /**
         * Marker payload for notifyItemChanged; it carries no data.
         */
        class ItemCheckedPayload

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
            val titleTextView: TextView = itemView.findViewById(R.id.textView)
        }
    }

    companion object {
        const val EXTRA_IDS = "selected_location_ids"
        const val SEARCH_STRING = "search_string"
        /**
         * Packs the selected ids, chip strings and search string into the arguments the view model
         * is later built from.
         */
        @JvmStatic fun newInstance(selectedIds: ArrayList<Int>, data: ArrayList<String>, searchString: String): PresenceFilterFragment {
            val args = Bundle()
            args.putIntegerArrayList(EXTRA_IDS, selectedIds)
            args.putStringArrayList("current_chips", data)
            args.putString(SEARCH_STRING, searchString)
            val fragment = PresenceFilterFragment().also {
                it.arguments = args
            }
            return fragment
        }
    }
}
