package prilatia.net.optixapp.venue.venueLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.airbnb.lottie.LottieAnimationView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

/**
 * Fragment for scrollable bottom sheet to handle wrong location selection.
 * Use [WrongLocationBottomFragment.newInstance] to create an instance of the fragment.
 *
 */
class WrongLocationBottomFragment : ScrollableBottomFragment() {
  private lateinit var animatedImageView: LottieAnimationView
  private lateinit var cancelButton: Button
  private lateinit var doneButton: Button
  private var venueLocation: VenueLocation? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment

    venueLocation = arguments?.getParcelable(ARG_VENUE_LOCATION)

    val view = inflater.inflate(R.layout.fragment_wrong_location, container, false)
    animatedImageView = view.findViewById(R.id.animatedImageView)
    cancelButton = view.findViewById(R.id.cancelButton)
    cancelButton.setOnClickListener {
      // Cancelling stores the time of this check before the sheet closes.
      PersistenceUtil.setWrongLocationSwitcherCheckTime(context)
      dismiss()
    }

    doneButton = view.findViewById(R.id.doneButton)
    doneButton.setOnClickListener {
      doneButtonPressed()
    }

    // Limit playback to the first half of the animation.
    animatedImageView.setMaxProgress(0.5f)

    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  private fun doneButtonPressed() {
    activity?.let {
      // Only HomeActivity can switch venue; in any other host, Done does nothing and the sheet
      // stays open.
      if (it is HomeActivity) {
        // Done does nothing when there is no location argument.
        venueLocation?.also {venueLocationNotNull ->
          dismiss()
          it.switchVenueLocation(
            venueLocationNotNull.venueId,
            venueLocationNotNull.locationId,
            true
          )
        }

      }
    }
  }

  companion object {
    private const val ARG_VENUE_LOCATION = "venue_location"

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WrongLocationBottomFragment.
     */
    @JvmStatic
    fun newInstance(venueLocation: VenueLocation): WrongLocationBottomFragment {
      val args = Bundle()
      // Arguments are stored in a Bundle so the system can restore them when it recreates the
      // fragment.
      args.putParcelable(ARG_VENUE_LOCATION, venueLocation)
      return WrongLocationBottomFragment().apply {
        arguments = args
      }
    }
  }
}
