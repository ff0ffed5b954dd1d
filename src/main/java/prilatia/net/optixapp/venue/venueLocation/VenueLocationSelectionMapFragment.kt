/*
 * Injects the repositories, starts Mapbox with the app's key, and forwards the fragment's
 * lifecycle callbacks to its MapView. When the view model pushes venue items, it redraws all
 * markers, records which venue and location each marker stands for, and moves the camera to cover
 * them. Refresh state and the confirmed selection go to the hosting
 * VenueLocationSelectionActivity, and errors are shown as a long toast.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Map side of the venue-location picker: one marker per location. Tapping a marker's info window
 * selects that location, the same way a tap in the list does. The app bar is hidden while the map
 * shows, so the map carries its own button back to the list.
 */
class VenueLocationSelectionMapFragment : Fragment(), VenueLocationSelectionLifecycle.View {

    @Inject
    lateinit var venueRepository: VenueRepository
    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var viewModel: VenueLocationSelectionLifecycle.ViewModel
    private lateinit var mapView: MapView

    /**
     * Marker id to the (venue id, location id) it stands for.
     */
    private val markerLocations = HashMap<Long, Pair<Int, Int>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)
        // The Mapbox instance is created before onCreateView inflates the MapView.
        Mapbox.getInstance(requireContext().applicationContext, getString(R.string.mapbox_api_key))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_venue_location_selection_map, container, false)
        mapView = view.findViewById(R.id.mapView)
        // MapView needs each lifecycle call forwarded to it. It gets the saved bundle here for its
        // own restore.
        mapView.onCreate(savedInstanceState)
        // The cast makes the button do nothing when the host is another activity.
        view.findViewById<View>(R.id.switchButton).setOnClickListener {
            (activity as? VenueLocationSelectionActivity)?.switchingFragment()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = VenueLocationSelectionViewModel(venueRepository, userRepository)
        viewModel.onViewAttached(this)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView is destroyed together with the fragment's view, because a recreated view
        // inflates a new MapView.
        mapView.onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the view model's link to this view. It pairs with the attach in onActivityCreated.
        viewModel.onViewDetached()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Passes the outgoing bundle to the MapView so that its onCreate can receive it later.
        mapView.onSaveInstanceState(outState)
    }

    override fun showVenueLocations(venueLocations: ArrayList<VenueLocationSelectionViewModel.NetworkItem>) {
        // getMapAsync runs the callback once the map is ready. The markers may therefore be drawn
        // after this method returns.
        mapView.getMapAsync { mapboxMap ->
            mapboxMap.clear()
            // Both the map and the id table are cleared, so each recorded marker id belongs only
            // to the latest push.
            markerLocations.clear()

            val points = ArrayList<LatLng>()
            venueLocations.forEach { item ->
                item.venueLocations.forEach { location ->
                    val point = LatLng(location.latitude, location.longitude)
                    val marker = mapboxMap.addMarker(MarkerOptions()
                            .position(point)
                            .title(location.name)
                            .snippet(location.getFullAddress()))
                    // Marker ids are the lookup key because the info-window listener receives only
                    // the marker.
                    markerLocations[marker.id] = Pair(item.venue.venueId, location.locationId)
                    points.add(point)
                }
            }

            // The listener is replaced on every push, and returning true marks the click as
            // handled. A marker that is not in the table is ignored.
            mapboxMap.setOnInfoWindowClickListener { marker ->
                markerLocations[marker.id]?.let { (venueId, locationId) ->
                    viewModel.selectedVenueLocation(venueId, locationId)
                }
                true
            }

            // Bounds need two points at least; a single location is centred instead.
            when {
                // Uses a padding of 100 around the bounds. With no locations, neither branch runs
                // and the camera stays where it was.
                points.size > 1 -> mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.Builder().includes(points).build(), 100))
                // Zoom 14.0 for a single marker.
                points.size == 1 -> mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points[0], 14.0))
            }
        }
    }

    override fun showRefreshing(shouldRefresh: Boolean, isVenuSwitching: Boolean) {
        (activity as? VenueLocationSelectionActivity)?.showRefreshing(shouldRefresh, isVenuSwitching)
    }

    override fun locationSelected(venueId: Int, locationId: Int) {
        (activity as? VenueLocationSelectionActivity)?.locationSelected(venueId, locationId)
    }

    override fun showError(code: Int, title: String, detail: String) {
        context?.let {
            Toast.makeText(it, "$title $detail", Toast.LENGTH_LONG).show()
        }
    }
}
