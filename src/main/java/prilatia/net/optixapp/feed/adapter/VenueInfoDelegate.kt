/*
 * Shows the venue switcher row of the feed. A VenueInfoFeedItem is bound to one text view holding
 * the selected location's name, with a down arrow only when there is another venue to switch to.
 * Tapping the name sends the item at the holder's current position to the optional clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.VenueInfoFeedItem
import prilatia.net.optixapp.feed.model.VenueItemClickListener
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.findTextView

class VenueInfoDelegate(
        feed: FeedAdapterModel,
        val context: Context
) : FeedAdapterDelegate(feed) {

    /**
     * Optional. While it is null, taps on the venue name are ignored.
     */
    var clickListener: VenueItemClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(position: Int): Boolean = itemAt(position) is VenueInfoFeedItem


    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.feed_list_item_venue_switch, parent, false)
        return SwitchViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = itemAt(position) as VenueInfoFeedItem
        val switchViewHolder = holder as SwitchViewHolder
        val txtView = switchViewHolder.venueNameTxtView
        // A missing selected location shows an empty name instead of leaving text from a recycled
        // row.
        txtView.text = item.selectedLocation?.name ?: ""
        // Set on every bind so taps reach the listener attached in SwitchViewHolder, even when
        // only one venue exists.
        txtView.isClickable = true

        // With 2 or more venues the arrow is added and tinted black. With 1 or 0, all four
        // drawables are cleared, which also removes an arrow left on a recycled view.
        if (item.venueLocations.size > 1) {
            OptixViewUtils.addTextViewDrawable(txtView, null, null, ContextCompat.getDrawable(txtView.context, R.drawable.ic_arrow_down), null, R.color.black, 0)
            AppUtil.setTextViewDrawableColor(context, txtView, R.color.black)
        } else OptixViewUtils.addTextViewDrawable(txtView, null, null, null, null, 0, 0) //Remove drawable if one or no venues are available

    }

    inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val venueNameTxtView = itemView.findTextView(R.id.venueNameTextView)

        init {
            venueNameTxtView.setOnClickListener {
                // A holder without an adapter position (-1) drops the tap.
                if(adapterPosition == -1) return@setOnClickListener
                clickListener?.onSwitchVenueClicked(itemAt(adapterPosition) as VenueInfoFeedItem)
            }
        }

    }

}
