/*
 * Binds a list of available desk resources into RecyclerView rows showing a title, an available
 * count, a status and a thumbnail. The selected timestamp is turned into minutes of the day in the
 * venue time zone once, at construction. Each bind compares the item's start minutes with that
 * value to pick the status text. Every row shares one click listener, and getItem maps a position
 * back to its item.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.R
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.utilities.setText

class DeskListingListAdapter(
    private val context: Context,
    private val data: List<AvailableResourceListItem>,
    private val listener: View.OnClickListener,
    selectedTimestamp: Int
) : RecyclerView.Adapter<DeskListingListAdapter.DeskViewHolder>() {

    /**
     * This must stay above selectedTimeMinutes, because property initializers run in order and
     * that line reads timezone.
     */
    private val timezone: TimeZone = AppUtil.getVenueTimezone(context)
    private val selectedTimeMinutes = AppUtil.getDayMinutes(context, selectedTimestamp, timezone)
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {

        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeskViewHolder {
        val view = inflater.inflate(R.layout.workspace_desk_item, parent, false)
        val holder = DeskViewHolder(view)
        // The one listener gets only the clicked row view, so it has to work out the position
        // itself, for example to pass to getItem.
        holder.itemView.setOnClickListener(listener)
        return holder
    }

    override fun onBindViewHolder(holder: DeskViewHolder, position: Int) {
        val item = data[position]

        holder.titleTextView.setText(item.availability.title, "No title")

        // A null count is shown as 1.
        val availableCount = item.availability.availableWorkspacesCount ?: 1
        holder.numTextView.text = context.getString(R.string.desksListing_available_count_label, availableCount)

        // Times are in milliseconds; AppUtil expects seconds
        val startMinutes = AppUtil.getDayMinutes(context, (item.availability.times.start.time / 1000).toInt(), timezone)
        val endMinutes = AppUtil.getDayMinutesWithHour0As24(context, (item.availability.times.end.time / 1000).toInt(), timezone)

        // Available from the selected time: show "available" or the remaining duration; otherwise show when it becomes free
        if (selectedTimeMinutes == startMinutes) {
            val d = endMinutes - startMinutes
            // This is a strict check against 120 minutes. A start of 540 and an end of 630 gives
            // 90, which is shown as a duration. The same start with an end of 720 gives 180, which
            // shows the generic available text. Exactly 120 also shows a duration.
            if (d > TimeUnit.HOURS.toMinutes(2)) {
                holder.statusTextView.text = context.getString(R.string.generic_available)
            } else {
                holder.statusTextView.text = AppUtil.durationToMidString(context, d)
            }
        } else {
            // Any mismatch with the selected minute lands here, including a start earlier than the
            // selected time.
            holder.statusTextView.text = AppUtil.timeString(context, startMinutes)
        }


        val imageUrl = item.availability.image?.thumb

        if (!imageUrl.isNullOrEmpty() && "null" != imageUrl && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            holder.workspaceImageView.loadCenterCrop(imageUrl)
        } else {
            // Clearing the image stops a recycled holder from showing the previous row's
            // thumbnail.
            holder.workspaceImageView.setImageDrawable(null)
        }
    }

    fun getItem(position: Int): AvailableResourceListItem {
        return data[position]
    }

    /**
     * The four views are found once per holder, so binding does not search the view tree again.
     */
    class DeskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.workspaceTitleView)
        val numTextView: TextView = itemView.findViewById(R.id.numTextView)
        val workspaceImageView: ImageView = itemView.findViewById(R.id.workspaceMainImageView)
        val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)

    }
}
