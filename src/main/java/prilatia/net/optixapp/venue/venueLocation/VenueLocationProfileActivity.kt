/*
 * Builds the venue detail screen from a venue loaded by the view model. onCreate injects the
 * repositories, creates and attaches the view model, inflates the layout, and then asks for the
 * venue. The view model answers through buildInitialLayout and buildHostDetailLayout, which fill
 * the gallery, map, amenities, opening hours, contact icons and host card. The MapView is held in
 * a field, and every lifecycle callback forwards to it so the map follows the activity.
 * ImageAdapter pages the gallery images in a ViewPager.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.AmenityResponse
import prilatia.net.optixapp.dataModels.OperationHour
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.isNotNull
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository
import java.util.Calendar
import javax.inject.Inject

/**
 *
 * Venue detail page.
 *
 *  This screen displays all of the venue location relevant information
 *  to help a user make a booking decision.
 *
 * All business logic is being done at the view model level.
 *
 * */
class VenueLocationProfileActivity : GenericActivity() ,
    VenueLocationProfileLifecycle.View{

    /**
     * Filled in by the injection call in onCreate and passed to the view model, so it must not be
     * read before that call.
     */
    @Inject lateinit var userRepository: UserRepository

    @Inject lateinit var venueRepository: VenueRepository

    /**
     * Created in onCreate and detached in onDestroy; it calls this activity back through the View
     * interface.
     */
    private lateinit var viewModel: VenueLocationProfileLifecycle.ViewModel

    /**
     * Assigned in onCreate; every later lifecycle callback uses it, so it must stay assigned
     * before any of them runs.
     */
    private lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the view model is built, because the two lateinit repositories are
        // passed into it.
        PrilatiaApplication.appComponent(this).inject(this)
        // The Mapbox instance is created before setContentView inflates the MapView in the layout.
        Mapbox.getInstance(this, getString(R.string.mapbox_api_key))

        viewModel = VenueLocationProfileViewModel(
            intent = intent,
            venueRepository = venueRepository,
            userRepository = userRepository
        )
        // The view is attached before any data is requested, so the callbacks from
        // getVenueLocation have a target.
        viewModel.onViewAttached(this)

        setContentView(R.layout.activity_venue_location_profile)
        setupDefaultToolbar("")

        mapView = findViewById(R.id.mapView) as MapView
        // Forwards the saved state so the map can restore itself, matching the onSaveInstanceState
        // override below.
        mapView.onCreate(savedInstanceState)

        // Called last, after the layout and mapView exist, because the view model's callbacks find
        // views and use the map.
        viewModel.getVenueLocation()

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

    override fun onDestroy() {
        super.onDestroy()
        // The view model is detached before the map is destroyed, so late results from it are not
        // sent to this closing screen.
        viewModel.onViewDetached()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // outState may be null in this signature, and the map only saves when a bundle exists.
        outState?.let {
            mapView.onSaveInstanceState(it)
        }
    }

    override fun buildInitialLayout(venueLocation: VenueLocation) {
        (findViewById(R.id.nameTextView) as TextView).text = venueLocation.name

        val aboutTextView = findViewById(R.id.aboutTextView) as TextView
        // An absent description hides both the text and its label, but the text is still assigned
        // on the next line either way.
        if (!venueLocation.description.isNotNull()) {
            aboutTextView.visibility = View.GONE
            findViewById<View>(R.id.aboutLabel).visibility = View.GONE
        }
        aboutTextView.text = venueLocation.description

        //Gallery
        setImages(venueLocation.gallery)

        //Map
        setLocationMap(venueLocation)

        //Amenities
        setAmenities(venueLocation.amenities)

        //Opening Hours
        venueLocation.operationHours.values.forEach {
            // Each entry in the operationHours map fills its own weekday row, and rows with no
            // entry keep their layout defaults.
            setOpenHours(it)
        }

    }

    override fun buildHostDetailLayout(venueLocation: VenueLocation, hostDetail: UserDetail?) {
        //Venue Hosts
        setIconActions(venueLocation, hostDetail)
        // Runs after setIconActions; both read the same hostDetail, which may be null when no host
        // is known.
        setVenueHost(venueLocation, hostDetail)
    }

    /**
     * Set up the action of link, email, phone, chat button
     * */
    private fun setIconActions(venueLocation: VenueLocation, hostDetail: UserDetail?) {


        val googleWebLink = findViewById(R.id.webLinkBtn) as ImageView
        val googleMessage = findViewById(R.id.messageBtn) as ImageView
        val googlePhone = findViewById(R.id.callBtn) as ImageView
        val googleEmail = findViewById(R.id.emailBtn) as ImageView

        //googleWebLink
        val website = venueLocation.website
        // Only a non-null website that passes isHttpUrl gets a visible button; any other value
        // hides it.
        if (website != null && website.isHttpUrl()) {
            googleWebLink.setOnClickListener {
                OptixNavUtils.openChromeTab(this, venueLocation.website)
            }
            googleWebLink.visibility = View.VISIBLE
        } else {
            googleWebLink.visibility = View.GONE
        }

        //googleMessage
        if (hostDetail?.userId ?: 0 > 0) {
            googleMessage.setOnClickListener {

                OptixNavUtils.Connect.openChat(
                    this,
                    hostDetail?.userId ?: 0,
                    getString(R.string.drawer_item_contact_host),
                    hostDetail?.roundImage
                )
            }
            googleMessage.visibility = View.VISIBLE
        } else {
            googleMessage.visibility = View.GONE
        }

        //googlePhone
        if (venueLocation.phoneNumber.isNotNull()) {
            googlePhone.setOnClickListener {
                OptixNavUtils.openPhoneIntent(this, venueLocation.phoneNumber)
            }
            googlePhone.visibility = View.VISIBLE
        } else {
            googlePhone.visibility = View.GONE
        }

        //googleEmail
        if (venueLocation.email.isNotNull()) {
            googleEmail.setOnClickListener {
                OptixNavUtils.openEmailIntent(this, venueLocation.email)
            }
            googleEmail.visibility = View.VISIBLE
        } else {
            googleEmail.visibility = View.GONE
        }
    }

    /**
     * Setup for venue gallery slider
     * */
    private fun setImages(gallery: List<Gallery>) {
        val locationImages = findViewById(R.id.locationImages) as ViewPager
        val tabDots = findViewById(R.id.tabDots) as TabLayout

        /*
        * This behaviour will replace the back button for the type of the tool bar differently*/
        if (gallery.isEmpty()) {
            locationImages.visibility = View.GONE
            tabDots.visibility = View.GONE
            return
        }

        supportActionBar?.setHomeAsUpIndicator(R.drawable.back)
        locationImages.adapter = ImageAdapter(this, gallery)

        // Passing true makes the tab dots follow the adapter's page count, so one dot appears for
        // each gallery image.
        tabDots.setupWithViewPager(locationImages, true)

    }

    /**
     * Displays a map image of the location. Pressing to launch google map direction.
     * */
    private fun setLocationMap(venueLocation: VenueLocation) {
        val mapCardView = findViewById(R.id.mapCardView) as CardView
        val mapAddressTextView = findViewById(R.id.mapAddressTextView) as TextView
        val cameraPosition  =CameraPosition.Builder().target(LatLng(venueLocation.latitude, venueLocation.longitude)).build()

        // The map is set up in a callback once it is ready. All gestures are turned off, so the
        // map works only as a static picture and a tap falls through to the card's listener.
        mapView.getMapAsync { mapboxMap ->
            mapboxMap.uiSettings.setAllGesturesEnabled(false)

            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }

        mapAddressTextView.text = venueLocation.getFullAddress()

        mapCardView.setOnClickListener {
           // The coordinates are narrowed from Double to Float because openGoogleMapDirection
           // takes Float values.
           OptixNavUtils.openGoogleMapDirection(this, venueLocation.latitude.toFloat()
               , venueLocation.longitude.toFloat(), venueLocation.name)
        }
    }

    /**
     * Dispatch for adding the amenity
     * */
    private fun setAmenities(amenityResponse: AmenityResponse) {
        // A null or empty free list hides the section. The list is still cleared below, so no old
        // views stay behind.
        if (amenityResponse.free.isNullOrEmpty()) {
            findViewById<View>(R.id.amenityLabel).visibility = View.GONE
            findViewById<View>(R.id.amenityScrollView).visibility = View.GONE
        }

        val linearLayout = findViewById(R.id.amenityList) as LinearLayout
        linearLayout.removeAllViews()

        amenityResponse.free?.let {
            for (i in it) {
                setAmenity(linearLayout, i)
            }
        }

    }

    /**
     * Dynamically add amenity to specific location of the page.
     * */
    private fun setAmenity(linearLayout: LinearLayout, amenity: Amenity) {
        // An amenity with amenityId 0 is skipped and adds no view.
        if (amenity.amenityId == 0) return

        val theIcon = ContextCompat.getDrawable(this, amenity.amenityIcon)
        val mainColor = ContextCompat.getColor(this, R.color.black_secondary)
        // The drawable is tinted to the same color as the text before it is put above the label.
        OptixViewUtils.tintDrawable(theIcon, mainColor)

        TextView(this).apply {
            setTextColor(mainColor)
            // Each amenity is a fixed 90dp wide column with its icon above the name, added to the
            // list in the order given.
            width = AppUtil.dpToPixel(90f)
            setPadding(AppUtil.dpToPixel(10f), 0, AppUtil.dpToPixel(10f), 0)
            text = amenity.amenityName
            gravity = Gravity.CENTER
            compoundDrawablePadding = AppUtil.dpToPixel(6f)
            setCompoundDrawablesWithIntrinsicBounds(null, theIcon , null, null)
            linearLayout.addView(this)
        }
    }

    /**
     * Set open hours information.*/
    private fun setOpenHours(operationHour: OperationHour) {
        // Maps a Calendar weekday constant to its row. Any value outside SUNDAY to SATURDAY is
        // written into the Sunday row.
        val day: View = when (operationHour.weekday) {
            Calendar.SUNDAY -> findViewById(R.id.openHoursSun)
            Calendar.MONDAY -> findViewById(R.id.openHoursMon)
            Calendar.TUESDAY -> findViewById(R.id.openHoursTues)
            Calendar.WEDNESDAY -> findViewById(R.id.openHoursWed)
            Calendar.THURSDAY -> findViewById(R.id.openHoursThurs)
            Calendar.FRIDAY -> findViewById(R.id.openHoursFri)
            Calendar.SATURDAY -> findViewById(R.id.openHoursSat)
            else -> findViewById(R.id.openHoursSun)
        }
        // Inside run, findViewById looks within the day row, so each row's own title and subtitle
        // views are found; this@VenueLocationProfileActivity is needed wherever a Context is
        // expected.
        day.run {
            val titleTextView = findViewById(R.id.titleTextView) as TextView
            titleTextView.text = AppUtil.dayOfWeekString(this@VenueLocationProfileActivity, operationHour.weekday)

            val subtitleTextView = findViewById(R.id.subtitleTextView) as TextView
            subtitleTextView.text = operationHour.getOperationHourAsString(this@VenueLocationProfileActivity)

            // A row whose weekday equals AppUtil.getDayOfWeek(this, -1) is set in the medium
            // typeface so it stands out.
            if (AppUtil.getDayOfWeek(this@VenueLocationProfileActivity, -1) == operationHour.weekday) {
                val thisDayTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                titleTextView.typeface = thisDayTypeface
                subtitleTextView.typeface = thisDayTypeface
            }
        }
    }

    /**
     * Set up host information.*/
    private fun setVenueHost(venueLocation: VenueLocation, hostDetail: UserDetail?) {
        val helpLabel = findViewById(R.id.helpLabel) as TextView
        val helpContactInformation= findViewById(R.id.helpContactInformation) as ViewGroup

        val avatar = helpContactInformation.findViewById(R.id.avatarImageView) as ImageView
        val titleTextView= helpContactInformation.findTextView(R.id.titleTextView)
        val subtitleTextView= helpContactInformation.findTextView(R.id.subtitleTextView)
        val iconView2 = helpContactInformation.findViewById(R.id.iconImageView2) as ImageView
        val iconView3 = helpContactInformation.findViewById(R.id.iconImageView3) as ImageView

        // With no host, the whole help card and its label are hidden and nothing else is set.
        if (hostDetail == null) {
            helpContactInformation.visibility = View.GONE
            helpLabel.visibility = View.GONE
            return
        }

        if (hostDetail.roundImage.isHttpUrl()) {
            avatar.loadCenterCrop(hostDetail.roundImage)
        }

        titleTextView.text = hostDetail.fullName
        subtitleTextView.text = "Venue admin"

        // A null or empty phone number hides the phone icon, but its click listener is still
        // attached below.
        if (venueLocation.phoneNumber?.isEmpty() ?: true) {
            iconView2.visibility = View.GONE
        }

        iconView2.setBackgroundResource(R.drawable.ic_phone)
        iconView2.setOnClickListener {
            // openPhoneIntent returns false when it cannot open the number, and in that case a
            // toast asks the user to contact the venue manager.
            if (!OptixNavUtils.openPhoneIntent(this, venueLocation.phoneNumber)) {
                Toast.makeText(this, "Incorrect phone number. Please contact the venue manager.", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

        }

        iconView3.setBackgroundResource(R.drawable.ic_message)
        iconView3.setOnClickListener {
            // hostDetail is smart cast to non-null after the early return above, so userId is read
            // without a null check.
            OptixNavUtils.Connect.openChat(this@VenueLocationProfileActivity, hostDetail.userId, getString(R.string.drawer_item_contact_host), hostDetail.roundImage)
        }

    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // The message and detail are shown together in one long toast, and the code is not used.
        Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show()
    }

    class ImageAdapter(val context: Context, val images: List<Gallery>):
            PagerAdapter() {

        override fun getCount(): Int {
            return images.size
        }

        /**
         * instantiateItem returns the page view itself as its key, so comparing the key with the
         * view is enough here.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return obj == view
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
                    LayoutInflater

            // The page is inflated without attaching it, then added by hand before it is returned,
            // as PagerAdapter expects.
            val imageLayout = layoutInflater.inflate(R.layout.include_gradient_room_image,
                    container, false) as ConstraintLayout

            val roomImageView = imageLayout.findViewById(R.id.roomImageView) as
                    ImageView

            roomImageView.loadCenterCrop(images[position].imageUrl.large)

            container.addView(imageLayout)
            return imageLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The cast matches the ConstraintLayout returned by instantiateItem for the same page.
            container.removeView(obj as ConstraintLayout)
        }

    }



}
