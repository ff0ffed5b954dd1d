/*
 * Binds a list of available resources into RecyclerView rows that show a title, a capacity, an
 * availability badge, an image and a favorite toggle. Row taps go to the listener supplied by the
 * caller. Taps on the like button report the flipped favorite state through the optional callback
 * and leave the list unchanged, so the owner must update the item and rebind it. A LikePayload
 * among the bind payloads marks a favorite-only rebind and is passed on to the like view as a
 * flag.
 */
package prilatia.net.optixapp.bookings.resource

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.R
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.widgets.LikeView

class RoomListingListAdapter(
        private val context: Context,
        val resources: List<AvailableResourceListItem>,
        private val listener: View.OnClickListener,
        val selectedTimestamp: Int,
        private val callback: AdapterCallback?)
    : RecyclerView.Adapter<RoomListingListAdapter.RoomViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * The venue timezone is read once here and applied to the resource's available start and end,
     * but not to the selected time.
     */
    private val timezone = AppUtil.getVenueTimezone(context)

    override fun getItemCount(): Int = resources.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val itemView = inflater.inflate(R.layout.workspace_item, parent, false)
        val holder = RoomViewHolder(itemView)

        holder.itemView.setOnClickListener(listener)
        holder.likeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (callback != null) {
                    // adapterPosition is NO_POSITION while a row is pending removal or layout;
                    // returning stops a lookup at index -1.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    val item = resources[position]
                    callback.onFavoriteStatusChanged(position, !item.isFavorite)
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        // A full bind shares the payload path with an empty list, so the like view always gets a
        // false flag here.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int, payloads: List<Any>) {
        val item = resources[position]

        holder.titleTextView.text = item.availability.title

        holder.numTextView.text = String.format("%d", item.availability.capacity)
        setAvailabilityLabel(item, holder.statusTextView)

        val image = item.availability.image
        // The image is cleared first, so a recycled row never keeps the previous item's picture
        // when the new item has none or has an unusable URL.
        holder.workspaceImageView.setImageDrawable(null)
        if (image != null && image.large != null) {
            // The literal "null" text counts as no image, and only http or https URLs are loaded;
            // otherwise the view is left empty.
            if (image.large?.isNotEmpty() == true && "null" != image.large) 	//workspace with large size
                if (image.large!!.startsWith("http://") || image.large!!.startsWith("https://")) {

                    loadCenterCrop(holder.workspaceImageView, image.large!!)
                }
        }

        // Only the presence of a LikePayload matters, since the class carries no data.
        val likePayload: LikePayload? = payloads.firstOrNull { it is LikePayload } as? LikePayload
        if (item.isFavorite) holder.likeView.like(likePayload != null)
        else holder.likeView.unlike(likePayload != null)
    }

    @Suppress("DEPRECATION")
    private fun setAvailabilityLabel(listItem: AvailableResourceListItem, statusLabel: TextView) {
        statusLabel.visibility = View.VISIBLE
        val timestamp = AppUtil.roundUpUnixTimestamp(selectedTimestamp)
        // Fifteen minutes, in seconds, before now.
        val currentTimeTimestamp = AppUtil.getCurrentTimeInterval() - 15 * 60
        // For today, a selected time before that cutoff is raised to it: with now at 10:00 and
        // 9:00 selected, the cutoff 9:45 is used; with 9:50 selected, 9:50 stays.
        val minTimestamp = if (AppUtil.isToday(context, timestamp) && timestamp < currentTimeTimestamp)
            currentTimeTimestamp
        else
            timestamp
        val horizontalPadding = AppUtil.dpToPixel(10f).toInt()
        val verticalPadding = AppUtil.dpToPixel(5f).toInt()

        val startTime = AppUtil.getDayMinutes(context, minTimestamp)
        val earliestAvailableTime = AppUtil.getDayMinutes(context, (listItem.availability.times.start.time / 1000).toInt(), timezone)
        val latestAvailableTime = AppUtil.getDayMinutesWithHour0As24(context, (listItem.availability.times.end.time / 1000).toInt(), timezone)

        // Only an exact minute match counts as available at the start time; any other earliest
        // time goes to the available-later branch.
        if (startTime == earliestAvailableTime) {
            // Available at start time
            val durationUntilAvailable = latestAvailableTime - earliestAvailableTime

            // The limit is 120 minutes: availability from 9:00 to 12:00 gives 180 and the plain
            // label; 9:00 to 10:30 gives 90 and the until label; exactly 120 also gives the until
            // label.
            if (durationUntilAvailable > TimeUnit.HOURS.toMinutes(2)) {
                statusLabel.text = context.getString(R.string.booking_duration_available)
            } else {
                statusLabel.text = context.getString(R.string.booking_duration_available_until, AppUtil.durationToMidStringMaxTo2Hr(context, durationUntilAvailable))
            }

            val background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_layout_workspace)
            val textColor = ContextCompat.getColor(context, R.color.invoice_paid)
            statusLabel.background = background
            statusLabel.setTextColor(textColor)
            // Padding is set after the background because a new background drawable can replace
            // the view's padding.
            statusLabel.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        } else {
            // Available later
            val background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_layout_workspace_red)
            val textColor = ContextCompat.getColor(context, R.color.scheduler_text_occupied)

            // The earliest available time, in minutes into the day, is formatted as a clock time
            // for the label.
            statusLabel.text = context.getString(R.string.booking_duration_available_at, AppUtil.timeString(context, earliestAvailableTime))
            statusLabel.background = background
            statusLabel.setTextColor(textColor)
            // Both branches set text, background, color and padding, so a recycled row never keeps
            // the other state's styling.
            statusLabel.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }

    /**
     * Looks up each child view once, so later binds reuse the references.
     */
    class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.workspaceTitleView)
        val numTextView: TextView = itemView.findViewById(R.id.numTextView)
        val workspaceImageView: ImageView = itemView.findViewById(R.id.workspaceMainImageView)
        val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)
        val likeView: LikeView = itemView.findViewById(R.id.likeButton)
    }

    /**
     * A field-less marker, matched by type in the payload list.
     */
    class LikePayload

    /**
     * Implemented by the adapter's owner, which decides how a favorite change is stored and when
     * the row is refreshed.
     */
    interface AdapterCallback {
        fun onFavoriteStatusChanged(position: Int, isFavorite: Boolean)
    }
}
