/*
 * Shows the user's active bookings in a bottom sheet and passes every user action to the host
 * activity. The instance factory stores an ActiveBookings parcel in the arguments. onCreateView
 * binds the views, and onActivityCreated reads the parcel and builds either a one-booking panel or
 * a list of rows, chosen by the booking count. End and extend actions appear only for bookings
 * whose userId matches the authenticated user. Clicks go through Callback, which the host must
 * implement.
 */
package prilatia.net.optixapp.bookings.active

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.bookedUntilClosed
import prilatia.net.optixapp.dataModels.getEndTimeString
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.getParcelableOrThrow
import prilatia.net.optixapp.utilities.loadCenterCrop

class ActiveBookingBottomSheetFragment : Fragment() {

    /**
     * Set in onAttach. Click handlers use safe calls, so a click that arrives while this is null
     * does nothing.
     */
    private var callback: Callback? = null

    private lateinit var titleTextView: TextView
    private lateinit var nameTextView: TextView
    private lateinit var bookingTimeTextView: TextView
    private lateinit var imageView: ImageView
    private lateinit var spinner: ProgressBar
    private lateinit var endTextView: TextView
    private lateinit var extendTextView: TextView
    private lateinit var spaceListLayout: LinearLayout
    private lateinit var viewTextView: TextView
    /**
     * Kept from onCreateView so that setBookingToSpaceList can inflate list rows later.
     */
    private lateinit var inflater: LayoutInflater

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement Callback fails here. The ClassCastException is turned
            // into an IllegalArgumentException, so the fragment fails as soon as it is attached
            // rather than on the first click.
            callback = context as Callback
        } catch (e: ClassCastException) {
            throw IllegalArgumentException("Parent activity must implement callback interface")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        this.inflater = inflater
        val view = inflater.inflate(R.layout.fragment_active_booking, container, false)

        titleTextView = view.findViewById(R.id.activeBookingTitle)
        nameTextView = view.findViewById(R.id.wsName)
        bookingTimeTextView = view.findViewById(R.id.bookingTime)
        imageView = view.findViewById(R.id.bookingImageView)
        spinner = view.findViewById(R.id.progressBar)
        spaceListLayout = view.findViewById(R.id.spaceListLayout)

        view.findViewById<View>(R.id.peek).setOnClickListener { callback?.onPeekLayoutClicked() }

        viewTextView = view.findViewById(R.id.viewBookingButton)
        OptixViewUtils.tintTextViewDrawables(
                view.findViewById(R.id.viewBookingButton),
                ContextCompat.getColor(view.context, R.color.black_secondary)
        )

        endTextView = view.findViewById(R.id.endBookingButton)
        OptixViewUtils.tintTextViewDrawables(
                view.findViewById(R.id.endBookingButton),
                ContextCompat.getColor(view.context, R.color.black_secondary)
        )

        extendTextView = view.findViewById(R.id.extendBookingButton)
        // The extend button is enabled again each time the view is created, because
        // singleBookingLayout may disable it for a booking that runs until closing.
        extendTextView.isEnabled = true
        OptixViewUtils.tintTextViewDrawables(
                view.findViewById(R.id.extendBookingButton),
                ContextCompat.getColor(view.context, R.color.black_secondary)
        )

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The key must match the one written by instance().
        val bookings = arguments.getParcelableOrThrow<ActiveBookings>("activeBookings")

        // A count above one builds the list layout. Any count of one or less takes the
        // single-booking path.
        if (bookings.numberOfBookings() > 1) {
            multipleBookingLayout(bookings)
        } else {
            singleBookingLayout(bookings)
        }

        // If the bottom sheet is hidden at this point, bring it back to the collapsed state
        val activity = activity
        // The sheet is only re-collapsed when the host is ActiveBookingActivity and its delegate
        // already has a behaviour.
        if (activity is ActiveBookingActivity) {
            val delegate = activity.bottomSheetDelegate
            val behaviour = delegate.behaviour
            if (behaviour != null) {
                if (behaviour.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    activity.collapseBottomSheet()
                }
            }
        }
    }

    private fun singleBookingLayout(activeBookings: ActiveBookings) {
        // When no user is authenticated, authUser is null and the owner check below fails, so end
        // and extend stay hidden.
        val authUser = APIAuthService.getAuthenticatedUser(context)
        val bookingInfo = activeBookings.firstBooking()
        val workspace = activeBookings.workspace()

        val imgThumb = workspace.imgThumb
        // The thumbnail loads only for a non-empty http or https URL that is not the literal text
        // "null". Otherwise the image view keeps whatever the layout gives it.
        if (imgThumb != null && imgThumb.isNotEmpty() && imgThumb != "null" && (imgThumb.startsWith("http://") || imgThumb.startsWith(
                        "https://"
                ))
        ) {
            imageView.loadCenterCrop(imgThumb)
        }

        val bookingUserId = bookingInfo.userId
        // Only the user who owns the booking may end or extend it. Everyone else can still view
        // it.
        if (authUser != null && bookingUserId == authUser.userId) {
            endTextView.visibility = View.VISIBLE
            extendTextView.visibility = View.VISIBLE

            endTextView.setOnClickListener { callback?.onEndBookingClicked(bookingInfo) }
            extendTextView.setOnClickListener { callback?.onExtendBookingClicked(bookingInfo) }
        } else {
            endTextView.visibility = View.GONE
            extendTextView.visibility = View.GONE
        }
        viewTextView.visibility = View.VISIBLE

        viewTextView.setOnClickListener { callback?.onBookingClicked(bookingInfo, workspace) }

        // With no context the method stops here. The listeners above are already set, but the name
        // and time text are left unset.
        val context = context ?: return

        nameTextView.text = bookingInfo.wsName
        bookingTimeTextView.text = bookingInfo.getEndTimeString(context, workspace, false)

        // A booking that already runs until the workspace closes cannot be extended. The button is
        // greyed out and disabled, so its listener never fires.
        if (bookingInfo.bookedUntilClosed(context, workspace)) {
            OptixViewUtils.tintTextViewDrawables(
                    extendTextView,
                    ContextCompat.getColor(context, R.color.black_quaternary)
            )
            extendTextView.setTextColor(
                    ContextCompat.getColor(
                            context,
                            R.color.black_quaternary
                    )
            )
            extendTextView.isEnabled = false
        }
    }

    private fun multipleBookingLayout(activeBookings: ActiveBookings) {
        val authUser = APIAuthService.getAuthenticatedUser(context)
        titleTextView.text = getString(R.string.active_booking_bottom_panel_multiple_title, activeBookings.numberOfBookings())
        // The workspace names are joined with commas. For keys named A, B and C the result is "A,
        // B, C", and the last index gets no separator.
        var subtitle = ""
        // The map's keys are the BookingInfo entries, so the subtitle follows the map's iteration
        // order.
        val bookingKeys = activeBookings.bookings.keys.toList()
        for (i in bookingKeys.indices) {
            if (i == bookingKeys.size - 1) {
                subtitle += bookingKeys[i].wsName
            } else {
                subtitle += bookingKeys[i].wsName + ", "
            }
        }
        nameTextView.text = subtitle
        // The time is cleared because each row in the list shows its own end time.
        bookingTimeTextView.text = ""

        val firstWs = activeBookings.workspace()
        val imgThumb = firstWs.imgThumb
        if (imgThumb != null && imgThumb.isNotEmpty() && imgThumb != "null" && (imgThumb.startsWith("http://") || imgThumb.startsWith(
                        "https://"
                ))
        ) {
            imageView.loadCenterCrop(imgThumb)
        }

        extendTextView.visibility = View.GONE
        endTextView.visibility = View.GONE
        viewTextView.visibility = View.GONE
        spaceListLayout.visibility = View.VISIBLE
        // Old rows are cleared first, so building the layout again does not duplicate them.
        spaceListLayout.removeAllViews()

        for ((bookingInfo, workspace) in activeBookings.bookings) {
            setBookingToSpaceList(bookingInfo, workspace, authUser)
        }
    }

    private fun setBookingToSpaceList(
            bookingInfo: BookingInfo,
            workspace: Workspace,
            authUser: User?
    ) {
        // attachToRoot is false so the row gets the parent's layout params. It is added explicitly
        // at the end of this method.
        val view = inflater.inflate(
                R.layout.list_item_active_booking,
                spaceListLayout,
                false
        )
        (view.findViewById<View>(R.id.titleTextView) as TextView).text = bookingInfo.wsName
        (view.findViewById<View>(R.id.subtitleTextView) as TextView).text = bookingInfo.getEndTimeString(view.context, workspace, true)

        // Tapping anywhere on the row opens that booking with its own workspace.
        view.setOnClickListener { callback?.onBookingClicked(bookingInfo, workspace) }

        val bookingUserId = bookingInfo.userId
        // The overflow button appears only on rows owned by the authenticated user, matching the
        // single-booking rule.
        if (authUser != null && bookingUserId == authUser.userId) {
            view.findViewById<View>(R.id.buttonMore).visibility = View.VISIBLE
            view.findViewById<View>(R.id.buttonMore)
                    .setOnClickListener { v -> showPopupMenu(v, bookingInfo, workspace) }
        } else {
            view.findViewById<View>(R.id.buttonMore).visibility = View.GONE
        }
        spaceListLayout.addView(view)
    }

    private fun showPopupMenu(child: View, info: BookingInfo, ws: Workspace) {
        // If the fragment is detached and has no context, no menu is shown.
        val context = context ?: return
        val popup = PopupMenu(context, child)
        popup.inflate(R.menu.popup_menu_active_booking)

        // The extend entry is hidden for bookings that already run until closing, which mirrors
        // the disabled button in the single layout.
        if (info.bookedUntilClosed(context, ws)) {
            val item = popup.menu.findItem(R.id.extend_booking)
            item.isVisible = false
        }

        // Implement the click listener
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.end_booking -> callback?.onEndBookingClicked(info)
                R.id.extend_booking -> callback?.onExtendBookingClicked(info)
                else -> {
                }
            }
            // Returning true consumes every click, including ids that do nothing.
            true
        }
        popup.show()
    }

    fun showSpinner(show: Boolean) {
        // INVISIBLE keeps the spinner's space in the layout, so the surrounding views do not
        // shift. The view must exist before this is called, because spinner is lateinit.
        spinner.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Implemented by the host activity and checked in onAttach. Every user action in this fragment
     * is reported through these methods.
     */
    interface Callback {
        fun onPeekLayoutClicked()

        /**
         * The workspace parameter is nullable, though this fragment always passes the workspace
         * paired with the booking.
         */
        fun onBookingClicked(
                bookingInfo: BookingInfo,
                workspace: Workspace?
        )

        fun onEndBookingClicked(bookingInfo: BookingInfo)

        fun onExtendBookingClicked(bookingInfo: BookingInfo)
    }

    companion object {

        /**
         * The simple class name, usable as a tag when adding or finding this fragment.
         */
        @JvmStatic
        val TAG: String = ActiveBookingBottomSheetFragment::class.java.simpleName


        /**
         * Puts the bookings under "activeBookings", the key that onActivityCreated reads back.
         */
        @JvmStatic
        fun instance(activeBookings: ActiveBookings): ActiveBookingBottomSheetFragment {
            val fragment = ActiveBookingBottomSheetFragment()
            val bundle = Bundle()
            bundle.putParcelable("activeBookings", activeBookings)
            fragment.arguments = bundle
            return fragment
        }
    }
}
