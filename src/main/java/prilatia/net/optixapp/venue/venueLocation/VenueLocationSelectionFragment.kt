/*
 * Injects the venue and user repositories, builds a view model once the activity exists, and shows
 * what the view model pushes as a sectioned RecyclerView. Location taps go from NetworkAdapter's
 * click lambda to the view model. Refresh state and the confirmed selection go to the hosting
 * VenueLocationSelectionActivity, and errors are shown as a long toast. NetworkAdapter flattens
 * the venue items into header and location rows and rebuilds them on each search.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.venue.VenueRepository

/**
 * List side of the venue-location picker: one section per venue with its locations below it. A
 * tap on a location goes to the view model, which switches the venue when needed; the hosting
 * activity then returns the ids to its caller.
 */
class VenueLocationSelectionFragment : Fragment(), VenueLocationSelectionLifecycle.View {

    @Inject
    lateinit var venueRepository: VenueRepository
    @Inject
    lateinit var userRepository: UserRepository

    /**
     * Read by the activity's search box, which filters the NetworkAdapter it holds.
     */
    var recyclerView: RecyclerView? = null

    private lateinit var viewModel: VenueLocationSelectionLifecycle.ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before onActivityCreated, which passes both repositories to the view
        // model.
        PrilatiaApplication.appComponent(this).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_venue_location_selection, container, false)
        // Kept in the public field so that the activity can reach the adapter. The field stays
        // null until this view is created.
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each fragment builds its own view model from the injected repositories, and the map
        // fragment builds a separate one in the same way.
        viewModel = VenueLocationSelectionViewModel(venueRepository, userRepository)
        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the view model's link to this view. It pairs with the attach in onActivityCreated.
        viewModel.onViewDetached()
    }

    override fun showVenueLocations(venueLocations: ArrayList<VenueLocationSelectionViewModel.NetworkItem>) {
        // Nothing is shown without a context. A new NetworkAdapter replaces any earlier one and
        // starts unfiltered, because the filter is held only by the old adapter.
        val context = context ?: return
        recyclerView?.adapter = NetworkAdapter(context, venueLocations) { venueId, locationId ->
            viewModel.selectedVenueLocation(venueId, locationId)
        }
    }

    override fun showRefreshing(shouldRefresh: Boolean, isVenuSwitching: Boolean) {
        (activity as? VenueLocationSelectionActivity)?.showRefreshing(shouldRefresh, isVenuSwitching)
    }

    override fun locationSelected(venueId: Int, locationId: Int) {
        (activity as? VenueLocationSelectionActivity)?.locationSelected(venueId, locationId)
    }

    /**
     * The code is not shown. The toast joins title and detail with a space.
     */
    override fun showError(code: Int, title: String, detail: String) {
        context?.let {
            Toast.makeText(it, "$title $detail", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Rows are venue headers followed by that venue's locations. searchFilter keeps the locations
     * whose name or address contains the text (ignoring case), and the headers of venues that
     * still have a location, or whose own name matches.
     */
    class NetworkAdapter(private val context: Context,
                         private val networkItems: List<VenueLocationSelectionViewModel.NetworkItem>,
                         private val onLocationClicked: (venueId: Int, locationId: Int) -> Unit) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            /**
             * View types returned by getItemViewType and checked in onCreateViewHolder to choose
             * the layout.
             */
            private const val HEADER = 0
            private const val LOCATION = 1
        }

        /**
         * One entry of the flattened list. A header carries its venue id,
         * VenueLocation.LOCATION_UNKNOWN as its location id, and an empty subtitle.
         */
        private class Row(val type: Int, val title: String, val subtitle: String, val venueId: Int, val locationId: Int)

        private val inflater = LayoutInflater.from(context)
        /**
         * Starts unfiltered. An empty filter matches every venue, so each venue that has at least
         * one location is listed.
         */
        private var rows: List<Row> = buildRows("")

        fun searchFilter(text: String) {
            /**
             * Trimming makes a blank search show everything again. The whole list is rebuilt and
             * rebound because row positions shift.
             */
            rows = buildRows(text.trim())
            notifyDataSetChanged()
        }

        private fun buildRows(filter: String): List<Row> {
            val result = ArrayList<Row>()
            networkItems.forEach { item ->
                val venueMatches = filter.isEmpty() || item.venue.name?.contains(filter, true) == true
                val locations = item.venueLocations.filter { location ->
                    venueMatches
                            || location.name?.contains(filter, true) == true
                            || location.getFullAddress().contains(filter, true)
                }
                // A header is added only when locations remain. With filter "park", a venue named
                // "Park Hub" keeps all its locations under its header. A venue named "Downtown"
                // keeps only the locations whose name or address contains "park", and it is
                // dropped when none does.
                if (locations.isNotEmpty()) {
                    result.add(Row(HEADER, item.venue.name ?: "", "", item.venue.venueId, VenueLocation.LOCATION_UNKNOWN))
                    locations.forEach { location ->
                        result.add(Row(LOCATION, location.name ?: "", location.getFullAddress(), item.venue.venueId, location.locationId))
                    }
                }
            }
            return result
        }

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = rows[position].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == HEADER) {
                HeaderHolder(inflater.inflate(R.layout.list_section_w_title, parent, false))
            } else {
                LocationHolder(inflater.inflate(R.layout.list_item_w_icon_title_subtitle, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // Headers get no click listener, so only location rows can be selected.
            if (holder is HeaderHolder) {
                holder.titleTextView.text = row.title
            } else if (holder is LocationHolder) {
                holder.titleTextView.text = row.title
                holder.subtitleTextView.text = row.subtitle
                // Visibility is set both ways because holders are recycled, and an earlier row may
                // have hidden the subtitle.
                holder.subtitleTextView.visibility = if (row.subtitle.isEmpty()) View.GONE else View.VISIBLE
                holder.iconImageView.setImageResource(R.drawable.ic_pin)
                // The listener is set again on every bind and captures this row's ids, so a reused
                // holder reports the row it now shows.
                holder.itemView.setOnClickListener {
                    onLocationClicked(row.venueId, row.locationId)
                }
            }
        }

        private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        }

        private class LocationHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleTextView: TextView = view.findViewById(R.id.titleTextView)
            val subtitleTextView: TextView = view.findViewById(R.id.subtitleTextView)
            val iconImageView: ImageView = view.findViewById(R.id.iconImageView)
        }
    }
}
