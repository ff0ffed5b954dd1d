/*
 * Shows the details of one workspace and lets the user mark it as a favourite. onCreate injects
 * the repositories, builds a RoomDetailsViewModel from the launch intent and attaches this
 * activity to it. From then on the view model drives the screen through the
 * RoomDetailsLifecycle.View callbacks: showWorkspaceInfo fills the rows, favoriteSuccess and
 * favoriteFailed report the outcome of a toggle, and showError opens an error dialog. The
 * favourite switch is the state the two sides share. Its changes go to viewModel.favoriteResource,
 * a success is stored as the activity result for the caller, and a failure flips the switch back.
 */
package prilatia.net.optixapp.activities.bookings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class RoomDetailsActivity : GenericActivity(), RoomDetailsLifecycle.View {

    companion object {
        const val ROOM_INFO_RESULT_CODE = 1002
    }

    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var bookingsRepository: BookingsRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository

    /**
     * Assigned in onCreate and used until onDestroy; because it is lateinit, any use before
     * onCreate throws.
     */
    private lateinit var viewModel: RoomDetailsLifecycle.ViewModel
    /**
     * Kept so favoriteFailed can flip the toggle back; it stays null until showWorkspaceInfo has
     * run.
     */
    private var switchCompat: SwitchCompat? = null
    private var favWsId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_details)
        // Injection has to come before the view model is built below, because that reads the
        // injected lateinit repositories, which would throw if still unset.
        PrilatiaApplication.appComponent(this).inject(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_white_close2)
        // The view model receives the launch intent, so the workspace shown depends on the extras
        // the caller put into it.
        viewModel = RoomDetailsViewModel(intent, app, venueRepository, userRepository, bookingsRepository)
        // Attaching last means that any callback the view model makes straight away finds the
        // layout inflated and viewModel assigned.
        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the view model from calling back into an activity that has been
        // destroyed.
        viewModel.onViewDetached()
    }

    override fun showWorkspaceInfo(workspace: Workspace) {

        // Every row reuses the same child ids (iconImageView, titleTextView, subtitleTextView), so
        // each lookup is scoped to that row's ViewGroup.
        val top = findViewById<ViewGroup>(R.id.room_detail_top_view)

        loadImageAndSetAsBackground(top, workspace.imgLarge)
        top.findTextView(R.id.room_detail_room_title).text = workspace.title

        val description = findViewById<ViewGroup>(R.id.room_details_description)
        val cost = findViewById<ViewGroup>(R.id.room_details_cost)
        val capacity = findViewById<ViewGroup>(R.id.room_details_capacity)
        val amenities = findViewById<ViewGroup>(R.id.room_details_amenities)
        val location = findViewById<ViewGroup>(R.id.room_details_location)
        val favourites = findViewById<ViewGroup>(R.id.room_details_favourites)

        val descriptionImage = description.findImageView(R.id.iconImageView)
        val costImage = cost.findImageView(R.id.iconImageView)
        val capacityImage = capacity.findImageView(R.id.iconImageView)
        val amenitiesImage = amenities.findImageView(R.id.iconImageView)
        val locationImage = location.findImageView(R.id.iconImageView)
        val favouritesImage = favourites.findImageView(R.id.mainImageView)

        descriptionImage.setBackgroundResource(R.drawable.ic_edit)
        costImage.setBackgroundResource(R.drawable.ic_cost)
        capacityImage.setBackgroundResource(R.drawable.ic_capacity)
        amenitiesImage.setBackgroundResource(R.drawable.ic_amenities)
        locationImage.setBackgroundResource(R.drawable.ic_company)
        favouritesImage.setBackgroundResource(R.drawable.ic_favourite)

        val customColorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP)
        descriptionImage.colorFilter = customColorFilter
        costImage.colorFilter = customColorFilter
        capacityImage.colorFilter = customColorFilter
        amenitiesImage.colorFilter = customColorFilter
        locationImage.colorFilter = customColorFilter
        favouritesImage.colorFilter = customColorFilter

        description.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_description)
        cost.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Cost)
        capacity.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Capacity)
        amenities.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Amenities)
        location.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Location)
        favourites.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Favourites)

        setCostSubtitle(cost, workspace)
        description.findTextView(R.id.subtitleTextView).text = workspace.wsDescription ?: ""
        // For a capacity of 8 the text is "8 " followed by the people string.
        capacity.findTextView(R.id.subtitleTextView).text = "${workspace.capacity} ${getString(R.string.ROOM_DETAILS_CAPACITY_PEOPLE)}"
        amenities.findTextView(R.id.subtitleTextView).text = ""

        val venueLocation = VenueLocation.getVenueLocation(workspace.locationId)

        // When there is no matching location, the subtitle keeps whatever text the layout gives
        // it.
        if (venueLocation != null)
            location.findTextView(R.id.subtitleTextView).text = venueLocation.name

        switchCompat = favourites.findViewById<SwitchCompat>(R.id.switchButton)
        switchCompat?.isChecked = workspace.isFavorite
        // The listener is attached after isChecked is set, so showing the stored state does not
        // call favoriteResource.
        switchCompat?.setOnCheckedChangeListener { _, isChecked -> viewModel.favoriteResource(isChecked) }

        // View.findViewById returns the view itself when its own id matches, so amenitiesCell is
        // the amenities row.
        val amenitiesCell = amenities.findViewById<ViewGroup>(R.id.room_details_amenities)

        // Posting defers the call until after layout, when viewGroup.measuredWidth holds the real
        // width. Called directly, the width would still be 0 and every icon would wrap onto a new
        // row.
        amenities.post { addAmenitiesIcons(amenitiesCell, workspace.amenities) }

        if (workspace.amenities.isEmpty())
            findViewById<ViewGroup>(R.id.room_details_amenities_layout).visibility = View.GONE

        // A capacity of 0 or 1 hides the capacity row.
        if (workspace.capacity <= 1)
            findViewById<ViewGroup>(R.id.room_details_capacity_layout).visibility = View.GONE

        //Do not show the location row if there is only one location
        if ((APIVenueService.venueLocations?.size ?: 0) <= 1)
            findViewById<ViewGroup>(R.id.room_details_location).visibility = View.GONE
    }

    /**
     * Places one icon per amenity in viewGroup by absolute top and left margins, so the container
     * behaves as a RelativeLayout. With no amenities it shows the "not available" text in its
     * place.
     */
    private fun addAmenitiesIcons(amenitiesCell: ViewGroup, amenities: List<Amenity>) {

        val viewGroup = amenitiesCell.findViewById<ViewGroup>(R.id.viewGroup)
        val subtitle = amenitiesCell.findTextView(R.id.subtitleTextView)

        if (amenities.isEmpty()) {
            subtitle.visibility = View.VISIBLE
            viewGroup.visibility = View.GONE
            subtitle.setText(R.string.activityRoomDetails_amenities_not_available)
        } else {
            subtitle.visibility = View.GONE
            viewGroup.visibility = View.VISIBLE

            // As an example, at density 2 the icons are 48px and the gaps 40px. With a width of
            // 200px, the first icon sits at x=0 and the second at x=88. curX then reaches 176, and
            // 176+48 > 200, so the next icon wraps to x=0, y=88, giving two icons per row.
            val width = viewGroup.measuredWidth
            val iconSize = AppUtil.dpToPixel(24F)
            val iconSpace = AppUtil.dpToPixel(20F)
            var curX = 0
            var curY = 0

            // Lay the icons out in rows, wrapping when the next icon would overflow the width
            for ((amenityID) in amenities) {
                val iconId = retrieveAmenityIconId(amenityID)
                if (iconId == -1) continue
                val imageView = ImageView(this)
                imageView.setBackgroundResource(iconId)
                val params = RelativeLayout.LayoutParams(iconSize, iconSize)
                params.setMargins(curX, curY, 0, 0)
                viewGroup.addView(imageView, params)

                curX += iconSize + iconSpace
                // The wrap check runs after the current icon is placed, so the first icon of a row
                // is always placed even when it is wider than the container.
                if (curX + iconSize > width) {
                    curX = 0
                    curY += iconSize + iconSpace
                }
            }
        }
    }

    private fun setCostSubtitle(cost: View, workspace: Workspace) {
        val venue = APIVenueService.venue
        // With no venue loaded, the symbol defaults to "$".
        val symbol = venue?.currencySymbol ?: "$"
        // The hourly price comes first with a /hr suffix, then the daily price with /day,
        // separated by a bar.
        val costStr = "${AppUtil.formatCurrency(symbol, workspace.priceHour)}/hr | ${AppUtil.formatCurrency(symbol, workspace.priceDay)}/day"
        cost.findTextView(R.id.subtitleTextView).text = costStr
    }

    private fun loadImageAndSetAsBackground(container: ViewGroup, url: String) {
        // Volley delivers the bitmap on the main thread, so the background can be set directly. A
        // max width and height of 0 decode the image without downscaling.
        val request = ImageRequest(url, Response.Listener<Bitmap> { bitmap ->
            val drawable = BitmapDrawable(resources, bitmap)
            container.background = drawable
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null,
                Response.ErrorListener {})
        APIService.getInstance(this).addRequest(request)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The home button shows a close icon and simply finishes, leaving any result already
            // set in place.
            item.itemId == android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The result only reaches the caller when this activity finishes, and the last setResult call
     * wins, so the id from the most recent successful toggle is the one returned.
     */
    override fun favoriteSuccess(workspaceId: Int) {
        val returnIntent = Intent()
        returnIntent.putExtra("fav_wsid", workspaceId)
        setResult(Activity.RESULT_OK, returnIntent)
    }

    override fun favoriteFailed(favorite: Boolean) {
        // favorite is the value that failed to apply, so negating it restores the switch's
        // previous position.
        switchCompat?.setOnCheckedChangeListener(null)
        switchCompat?.isChecked = !favorite
        switchCompat?.setOnCheckedChangeListener { _, isChecked -> viewModel.favoriteResource(isChecked) }
        Toast.makeText(this, "Cannot change favourites at this time. Please try again later.", Toast.LENGTH_SHORT).show()
    }

    override fun showError(t: Throwable, fallbackMessage: String?) {
        // The loading screen is hidden before the dialog opens.
        hideLoadingScreen(false)
        val buttonCallback = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable {})
        val code: Int
        val message: String
        val details: String
        // Only VolleyNetworkException carries a code, message and detail. Any other throwable
        // passes 999 with an empty message and empty details, and fallbackMessage goes along
        // unchanged.
        if (t is VolleyNetworkException) {
            code = t.code
            message = t.errorMessage
            details = t.detail
        } else {
            code = 999
            message = ""
            details = ""
        }
        ApiErrorDialogUtil(this, code, message, details, fallbackMessage, buttonCallback, null, null)
    }

    /**
     * Maps the amenity ids this screen has icons for; any other id gives -1.
     */
    private fun retrieveAmenityIconId(id: Int) = when (id) {
        13 -> R.drawable.ic_details_whiteboard
        14 -> R.drawable.ic_details_projector
        15 -> R.drawable.ic_details_tv
        16 -> R.drawable.ic_details_video
        17 -> R.drawable.ic_details_printer
        else -> -1
    }
}
