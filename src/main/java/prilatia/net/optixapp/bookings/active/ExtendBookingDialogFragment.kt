/*
 * Shows the ways an active booking can be extended as rows in a list inside a dialog, and hands
 * the tapped option back to the host activity. The view model is built lazily from the injected
 * repository. It restores from the saved bundle or the creation arguments in onCreate, and is
 * bound to this view only between onResume and onPause. Its result lists replace the adapter's
 * data wholesale, and the row view type is derived from each entry's loaded flag and cost.
 * Injection in onAttach must run before onCreate first touches the view model.
 */
package prilatia.net.optixapp.bookings.active

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.CircularRoundedProgressBar
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

class ExtendBookingDialogFragment : DialogFragment(), ExtendBookingDialogLifecycle.View {
    @Inject
    internal lateinit var app: PrilatiaApplication
    @Inject
    internal lateinit var bookingsRepository: BookingsRepository

    /**
     * Created on first access in onCreate; touching it before onAttach has injected
     * bookingsRepository would throw for the uninitialized lateinit.
     */
    private val viewModel: ExtendBookingDialogViewModel by lazy {
        ExtendBookingDialogViewModel(bookingsRepository)
    }

    interface ExtendBookingDialogInterface {
        fun onUpdateReturn(info: BookingInfo, extendedBookingCostInfo: ExtendedBookingCostInfo)
    }

    /**
     * Set only while attached to an Activity and cleared in onDetach, so it stays null when the
     * host context is not an Activity.
     */
    private var dialogInterface: ExtendBookingDialogInterface? = null
    private lateinit var adapter: ExtendBookingAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved bundle wins over the newInstance arguments, so after recreation the view model
        // restores its own saved state instead of starting from the original booking again.
        viewModel.restoreState(savedInstanceState ?: arguments)
    }

    override fun onAttach(context: Context?) {
        val activity = context as? Activity
        if (activity != null) {
            // The cast is unchecked, so an Activity host that does not implement
            // ExtendBookingDialogInterface fails here with ClassCastException.
            dialogInterface = context as ExtendBookingDialogInterface
        }
        // Runs before super.onAttach and therefore before onCreate, which is where the lazy view
        // model first needs bookingsRepository.
        PrilatiaApplication.appComponent(context).inject(this)
        super.onAttach(context)
    }

    override fun onDetach() {
        dialogInterface = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onViewDetached in onPause, so the view model holds this view only while the
        // dialog is resumed.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_extend_booking_dialog, container, false)

        val context = view.context
        val activeBookingInfo = viewModel.activeBookingInfo
        adapter = ExtendBookingAdapter(context, activeBookingInfo)
        // Seeded with the view model's current list so rows appear at once after recreation,
        // before any new result is pushed.
        adapter.infoList = viewModel.bookingCostInfoList

        recyclerView = view.findViewById(R.id.extend_booking_list_layout)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        return view
    }

    /**
     * The error path also just swaps in the new list; the Throwable itself is not displayed.
     */
    override fun showValidationError(e: Throwable, infos: List<ExtendedBookingCostInfo>) {
        adapter.infoList = infos
    }

    override fun showExtendingBookingOptions(infos: List<ExtendedBookingCostInfo>) {
        adapter.infoList = infos
    }

    inner class ExtendBookingAdapter(private val mContext: Context, private val activeBookingInfo: BookingInfo) : RecyclerView.Adapter<ExtendBookingAdapter.BookingCostInfoViewHolder>() {

        /**
         * Row view type codes returned by getItemViewType and matched in onCreateViewHolder;
         * TWO_LINE is 0.
         */
        private val ONE_LINE = 1
        private val LOADING = 2
        private val TWO_LINE = 0
        private val inflater: LayoutInflater = LayoutInflater.from(mContext)
        /**
         * Every assignment replaces the list and refreshes all rows through notifyDataSetChanged.
         */
        internal var infoList: List<ExtendedBookingCostInfo> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onBindViewHolder(holder: BookingCostInfoViewHolder, position: Int) {
            val info = infoList[position]

            if (holder.progressBar != null) {
                holder.progressBar.setPrimaryProgressColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            }

            if (null != holder.progressBar) {
                holder.progressBar.setText(info.extendedMinutes.toString() + "")
            }
            if (null != holder.progressBar) {
                // Progress is the share of one hour: 15 minutes gives 25, 30 gives 50 and 60 gives
                // 100.
                holder.progressBar.setProgress((info.extendedMinutes / 60f * 100).toInt())
            }

            val type = getItemViewType(position)
            if (type == TWO_LINE) {
                val bookingCost = info.bookingCost
                val venueLocation = VenueLocation.getLocationFromWorkspaceId(bookingCost.workspaceId)
                val timeZone = AppUtil.getVenueTimezone(mContext, venueLocation)
                val extensionEndMinutes = AppUtil.getDayMinutes(mContext, bookingCost.checkinTimestamp, timeZone)
                // Check-in minute of the day in the venue's time zone plus the booking duration in
                // minutes; for example a 540 check-in with a 90-minute duration is formatted from
                // 630.
                val checkoutTimeString = "Until " + AppUtil.timeString(mContext, extensionEndMinutes + bookingCost.durationAs(TimeUnit.MINUTES).toInt())
                var extraCostString = mContext.getString(R.string.extend_booking_no_cost)
                var totalCost = bookingCost.total
                // Only the amount above the current booking's cost is shown as extra
                totalCost -= activeBookingInfo.costTotal

                if (totalCost > 0) {
                    // Falls back to "$" when there is no venue or it has no currency symbol.
                    val currencySymbol = APIVenueService.venue?.currencySymbol ?: "$"
                    extraCostString = "${AppUtil.formatCurrency(currencySymbol, totalCost)} extra"
                }

                if (holder.titleTextView != null) {
                    holder.titleTextView.text = checkoutTimeString
                }

                if (holder.titleTextView != null) {
                    holder.titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_primary))
                }

                if (holder.subTitleTextView != null) {
                    holder.subTitleTextView.text = extraCostString
                }

                if (holder.itemView != null) {
                    holder.itemView.isEnabled = true
                }

            } else if (type == ONE_LINE) {
                // A one-line row is either unavailable (null cost, disabled and greyed) or has a
                // zero total, which shows only the end time and stays clickable.
                if (info.bookingCost == null) {

                    if (holder.titleTextView != null) {
                        holder.titleTextView.text = mContext.getString(R.string.extend_booking_not_available)
                    }

                    if (holder.titleTextView != null) {
                        holder.titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_quaternary))
                    }

                    if (holder.itemView != null) {
                        holder.itemView.isEnabled = false
                    }

                } else {
                    val timeZone = AppUtil.getVenueTimezone(mContext, VenueLocation.getLocationFromWorkspaceId(info.bookingCost.workspaceId))
                    val extensionEndMinutes = AppUtil.getDayMinutes(mContext, info.bookingCost.checkinTimestamp, timeZone)
                    val checkoutTimeString = "Until " + AppUtil.timeString(mContext, extensionEndMinutes + info.bookingCost.durationAs(TimeUnit.MINUTES).toInt())


                    if (holder.titleTextView != null) {
                        holder.titleTextView.text = checkoutTimeString
                    }

                    if (holder.titleTextView != null) {
                        holder.titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_primary))
                    }

                    if (holder.itemView != null) {
                        holder.itemView.isEnabled = true
                    }
                }
            } else if (type == LOADING) {
                // Loading rows run the pulse animation and are disabled, so they cannot be chosen.
                if (holder.textLoaderView != null) {
                    holder.textLoaderView.startRefreshing()
                }

                if (holder.itemView != null) {
                    holder.itemView.isEnabled = false
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingCostInfoViewHolder {
            val view: View

            // Each view type inflates its own layout; the codes must match getItemViewType, and
            // any other value throws.
            if (viewType == TWO_LINE) {
                view = inflater.inflate(R.layout.list_item_w_circle_title_subtitle, parent, false)
                return BookingCostInfoViewHolder(view)
            } else if (viewType == ONE_LINE) {
                view = inflater.inflate(R.layout.list_item_w_circle_title, parent, false)
                return BookingCostInfoViewHolder(view)
            } else if (viewType == LOADING) {
                view = inflater.inflate(R.layout.list_item_w_circle_loading_title_subtitle, parent, false)
                return BookingCostInfoViewHolder(view)
            } else {
                throw IllegalArgumentException("Unknown view type")
            }
        }

        override fun getItemCount(): Int {
            return infoList.size
        }

        override fun getItemViewType(position: Int): Int {
            // The loaded flag is checked first, so an unloaded entry is always a loading row
            // whatever its cost; a null cost or a total of exactly 0 gives one line, anything else
            // two lines.
            return if (!infoList[position].loaded) {
                LOADING
            } else if (infoList[position].bookingCost == null || infoList[position].bookingCost.total == 0f) {
                ONE_LINE
            } else {
                TWO_LINE
            }
        }

        inner class BookingCostInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Declared non-null, so all three row layouts need progressCircleView; the other views
             * are nullable and may be missing from a layout.
             */
            val progressBar: CircularRoundedProgressBar = itemView.findViewById(R.id.progressCircleView)
            val textLoaderView: PulseLoaderLayout? = itemView.findViewById(R.id.textLoaderView)
            val titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)
            val subTitleTextView: TextView? = itemView.findViewById(R.id.subtitleTextView)

            init {
                itemView.setOnClickListener {
                    // Skips taps while the row has no adapter position, such as during a data
                    // refresh, so a stale index is never read.
                    if (adapterPosition != RecyclerView.NO_POSITION) updateBooking(infoList[adapterPosition])
                }
            }
        }
    }

    /**
     * Dismisses first and then reports; when no Activity host is attached, the choice is dropped
     * after the dismissal.
     */
    internal fun updateBooking(extendedBookingCostInfo: ExtendedBookingCostInfo) {
        dialog.dismiss()
        if(dialogInterface != null) {
            dialogInterface?.onUpdateReturn(viewModel.activeBookingInfo, extendedBookingCostInfo)
        }
    }

    companion object {
        /**
         * Extension lengths in minutes, exposed to Java as static fields.
         */
        @JvmField
        var EXTEND_BOOKING_FIFTEEN_MINUTE = 15
        @JvmField
        var EXTEND_BOOKING_THIRTY_MINUTE = 30
        @JvmField
        var EXTEND_BOOKING_SIXTY_MINUTE = 60
        @JvmStatic
        fun newInstance(bookingInfo: BookingInfo, fragmentId: Int): ExtendBookingDialogFragment {
            val f = ExtendBookingDialogFragment()

            val args = Bundle()
            args.putParcelable("bookingInfo", bookingInfo)
            args.putInt("fragmentId", fragmentId)
            f.arguments = args

            return f
        }

    }
}
