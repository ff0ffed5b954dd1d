/*
 * Shows a checklist of venue locations and returns the ids the user ticks as an activity result. A
 * presenter is built from the launching intent and the injected venue repository, and it pushes
 * items in through showLocationItems. Selection state lives on those item objects: the adapter
 * displays them and the activity changes them in place. A "community" select-all checkbox is kept
 * in sync with the rows in both directions, and confirming requires at least one selected row.
 * Callers launch the screen with start and read the result with getSelectedLocationIds.
 */
package prilatia.net.optixapp.feed.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.checkSilent
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.venue.VenueRepository

class LocationSelectionActivity : GenericActivity(), LocationSelectionLifecycle.View {
    private lateinit var selectAllCheckbox: CheckBox

    @Inject
    lateinit var venueRepo: VenueRepository

    /**
     * Lazy, so venueRepo has been injected before the presenter is built; the first access is in
     * onCreate, after inject.
     */
    private val presenter: LocationSelectionLifecycle.Presenter by lazy {
        LocationSelectionPresenter(intent, venueRepo)
    }

    /**
     * Reads the adapter from the RecyclerView on every access, so it is only usable after onCreate
     * assigns it.
     */
    private val adapter: ListAdapter get() = (recyclerView.adapter as ListAdapter)
    private lateinit var recyclerView: RecyclerView

    /**
     * One shared instance, so the same listener can be attached here and also passed to
     * checkSilent.
     */
    private val checkedChangeListener = OnCheckedChangeListener { _, isChecked ->
        toggleAll(isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any presenter access, because the lazy initializer reads venueRepo.
        appComponent.inject(this)

        setContentView(R.layout.activity_feed_location_selection)
        setupDefaultToolbar(getString(R.string.Feed_CreatePost_Select_Location_title))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

        recyclerView = findViewById(R.id.desksRecyclerView)
        val communityCheckBox = findViewById<ViewGroup>(R.id.communityCheckBox)
        // Tapping anywhere on the row toggles the checkbox. Rows are affected only once
        // showLocationItems has attached checkedChangeListener.
        communityCheckBox.setOnClickListener { _ -> selectAllCheckbox.toggle() }
        selectAllCheckbox = communityCheckBox.findViewById(R.id.checkbox)
        // Initial state comes from the ALL_SELECTED extra. No listener is attached yet, so this
        // does not change any rows.
        selectAllCheckbox.isChecked = intent?.getBooleanExtra(ALL_SELECTED, false) ?: false
        communityCheckBox.findViewById<TextView>(R.id.textView)
            .setText(getString(R.string.ActivityCreatePost_community_label))
        val adapter = ListAdapter(this).apply {
            itemClickListener = View.OnClickListener { itemView -> onItemViewClicked(itemView) }
            itemCheckedListener = OnCheckedChangeListener { buttonView, isChecked ->
                onItemViewChecked(buttonView, isChecked)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // Called last, so every view the presenter's callbacks touch already exists.
        presenter.onViewAttached(this)
    }

    override fun onDestroy() {
        presenter.onViewDetached()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_location_selection, menu)
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_check_black_24dp)
        OptixViewUtils.tintDrawable(
            drawable,
            ContextCompat.getColor(this, R.color.black_secondary_solid)
        )

        val item = menu.findItem(R.id.confirm)
        item.icon = drawable
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.confirm -> {
            onSelectionConfirmed()
            true
        }
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> false
    }

    override fun showLocationItems(items: List<LocationSelectionLifecycle.VenueLocationItem>) {
        // Set before the listener is attached, so this programmatic change does not overwrite
        // every row. For an empty list, all() is true, so the box ends up checked.
        selectAllCheckbox.isChecked = items.all(LocationSelectionLifecycle.VenueLocationItem::selected)
        selectAllCheckbox.setOnCheckedChangeListener(checkedChangeListener)
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * The error dialog's button takes no action beyond closing.
     */
    override fun showError(e: Throwable) {
        handleErrors(e, ApiErrorDialogButton("OK", Runnable { }))
    }

    private fun onItemViewClicked(itemView: View) {
        // The rebind sets the row checkbox, which fires onItemViewChecked with the value already
        // stored, and then the select-all box is re-evaluated.
        val adapterPosition = recyclerView.getChildAdapterPosition(itemView)
        if (adapterPosition == RecyclerView.NO_POSITION) return
        adapter.items[adapterPosition].apply {
            selected = !selected
        }.also {
            adapter.notifyItemChanged(adapterPosition, ListAdapter.ItemCheckedPayload())
        }
        toggleSelectAll(adapter.items)
    }

    private fun onItemViewChecked(checkbox: View, checked: Boolean) {
        // Null when the checkbox is not inside a holder of this RecyclerView, in which case
        // nothing changes.
        val checkboxHolder = recyclerView.findContainingViewHolder(checkbox)
        checkboxHolder?.let {
            val adapterPosition = it.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return
            adapter.items[adapterPosition].apply { selected = checked }
            toggleSelectAll(adapter.items)
        }
    }

    /**
     * Changes the box only when it disagrees with the rows, passing checkSilent the listener that
     * would otherwise call toggleAll. Example: three rows with two ticked and the box checked; it
     * is unchecked.
     */
    private fun toggleSelectAll(items: List<LocationSelectionLifecycle.VenueLocationItem>) {
        val allSelected = items.all(LocationSelectionLifecycle.VenueLocationItem::selected)
        if (!allSelected) {
            if (selectAllCheckbox.isChecked) {
                selectAllCheckbox.checkSilent(checkedChangeListener, false)
            }
        } else if (!selectAllCheckbox.isChecked) {
            selectAllCheckbox.checkSilent(checkedChangeListener, true)
        }
    }

    /**
     * Marks every item and requests a rebind of each row, so the checkboxes show the new state on
     * the next bind.
     */
    private fun toggleAll(check: Boolean) {
        adapter.items.forEachIndexed { index, item ->
            item.selected = check
            adapter.notifyItemChanged(index, ListAdapter.ItemCheckedPayload())
        }
    }

    private fun onSelectionConfirmed() {
        // Ids keep the adapter's list order; unselected rows are dropped.
        val ids = adapter.items.filter { it.selected }.map(LocationSelectionLifecycle.VenueLocationItem::id)
        if (ids.isEmpty()) {
            Toast.makeText(this, getString(R.string.Feed_CreatePost_Select_Location_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // The ids are wrapped in an ArrayList because putIntegerArrayListExtra takes an ArrayList
        // of Int.
        setResult(Activity.RESULT_OK, Intent().apply {
            putIntegerArrayListExtra(
                EXTRA_IDS,
                ArrayList(ids)
            )
        })
        finish()
    }

    class ListAdapter(
        context: Context,
        items: List<LocationSelectionLifecycle.VenueLocationItem> = emptyList()
    ) : RecyclerView.Adapter<ListAdapter.Holder>() {
        /**
         * Replaced whole by showLocationItems; the elements are the same objects whose selected
         * flag the activity changes.
         */
        var items = items
        var itemCheckedListener: OnCheckedChangeListener? = null
        var itemClickListener: View.OnClickListener? = null

        class ItemCheckedPayload

        private val inflater = LayoutInflater.from(context)

        override fun onBindViewHolder(holder: Holder, position: Int) =
            onBindViewHolder(holder, position, mutableListOf())

        /**
         * Payloads are ignored, so a payload-only update still rewrites both the checkbox and the
         * title.
         */
        override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) = items[position].let {
            holder.checkbox.isChecked = it.selected
            holder.titleTextView.text = it.title
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val holder = Holder(inflater.inflate(R.layout.list_item_title_checkbox, parent, false))
            // The listeners are read when a holder is created, so they must be assigned before the
            // adapter inflates rows, as onCreate does inside apply.
            holder.itemView.setOnClickListener(itemClickListener)
            holder.checkbox.setOnCheckedChangeListener(itemCheckedListener)

            return holder
        }

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
            val titleTextView: TextView = itemView.findViewById(R.id.textView)
        }
    }

    companion object {
        /**
         * The same key is used when launching, for the preselected ids, and when returning the
         * result.
         */
        private const val EXTRA_IDS = "selected_location_ids"
        private const val ALL_SELECTED = "allSelected"

        @JvmStatic
        fun getSelectedLocationIds(data: Intent?): IntArray? {
            val ids = data?.getIntegerArrayListExtra(EXTRA_IDS)
            return ids?.toIntArray()
        }

        @JvmStatic
        fun start(
            activity: Activity,
            requestCode: Int,
            selectedIds: IntArray?,
            allLocationsSelected: Boolean = false
        ) {
            val intent = Intent(activity, LocationSelectionActivity::class.java).apply {
                // The string literal equals EXTRA_IDS. A null selectedIds leaves the extra out.
                selectedIds?.let { putIntegerArrayListExtra("selected_location_ids", ArrayList(it.toList())) }
                putExtra(ALL_SELECTED, allLocationsSelected)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
