/*
 * Binds a list of ActionItem entries into home page group rows, one card per action. The item
 * count decides the look: exactly one action gets the full-size layout and large icons, and any
 * other count gets the compact layout. onCreateViewHolder inflates through the layout property,
 * and onBindViewHolder passes each item to ActionItemViewHolder.bind. bind picks the icon and
 * title from the item's type string and forwards clicks to the optional GroupItemClickListener.
 */
package prilatia.net.optixapp.homepage.ui.adapters

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView.GroupAdapterDelegate
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView.GroupItemClickListener
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.getColorCompat

@Deprecated("Use ActionSectionAdapterDelegate")
class ActionGroupItemAdapterDelegate(private var items: List<ActionItem>,
                                     val clickListener: GroupItemClickListener?) : GroupAdapterDelegate() {

    /**
     * Read on every onCreateViewHolder call, so it follows the current item count. For example,
     * one item gives the full-size layout, while zero, two or more items give the compact one.
     */
    private val layout: Int
        get() = if (isSingleItem) R.layout.list_item_homepage_action_full_size else R.layout.list_item_homepage_action

    /**
     * True only when exactly one item is held. The same flag is passed to bind, so the icon size
     * matches the inflated layout.
     */
    private val isSingleItem: Boolean
        get() = itemCount() == 1

    override fun itemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The cast assumes the holder came from this delegate's onCreateViewHolder; any other
        // holder type throws ClassCastException. Payloads are ignored, so every bind is a full
        // rebind.
        val actionItemViewHolder = holder as ActionItemViewHolder

        actionItemViewHolder.bind(items[position], isSingleItem, clickListener)

        // Two actions share the row, each taking half of the screen width
        if (items.size == 2) {
            val context = actionItemViewHolder.itemView.context
            val layoutParams = actionItemViewHolder.itemView.layoutParams
            // For example, with a 1080 px screen and dpToPixel(20f) returning 60, each card is
            // 1080 / 2 - 60 = 480 px wide. A null layoutParams skips the resize, and any count
            // other than two keeps the width from the layout.
            layoutParams?.width = AppUtil.getScreenWidth(context) / 2 - AppUtil.dpToPixel(20f)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ActionItemViewHolder(view)
    }

    class ActionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findTextView(R.id.titleTextView)
        val iconImageView: ImageView = view.findImageView(R.id.iconImageView)

        /**
         * The title is set first so that the check-in branch below can overwrite it.
         */
        fun bind(actionItem: ActionItem, isSingleItem: Boolean, clickListener: GroupItemClickListener?) {
            titleTextView.text = actionItem.title
            when (actionItem.type) {
                "check-in" -> if (actionItem.checkIn?.checkedIn == true) {
                    if (isSingleItem) {
                        iconImageView.setBackgroundResource(R.drawable.ic_checked_in_large)
                    } else {
                        iconImageView.setBackgroundResource(R.drawable.ic_checked_in)
                    }
                    // This fixed text replaces the item's own title, and so does the text in the
                    // other branch.
                    titleTextView.text = "Checked in"
                } else {
                    if (isSingleItem) {
                        iconImageView.setBackgroundResource(R.drawable.ic_checked_out_large)
                    } else {
                        iconImageView.setBackgroundResource(R.drawable.ic_checked_out)
                    }
                    titleTextView.text = "Check in"
                }
                "book-meeting" -> if (isSingleItem) {
                    iconImageView.setBackgroundResource(R.drawable.ic_meeting_large)
                } else {
                    iconImageView.setBackgroundResource(R.drawable.ic_home_meeting)
                }
                "book-desk" -> if (isSingleItem) {
                    iconImageView.setBackgroundResource(R.drawable.ic_desks_large)
                } else {
                    iconImageView.setBackgroundResource(R.drawable.ic_desks)
                }
                "book-room" -> if (isSingleItem) {
                    iconImageView.setBackgroundResource(R.drawable.ic_rooms_large)
                } else {
                    iconImageView.setBackgroundResource(R.drawable.ic_rooms)
                }
                else -> iconImageView.setBackgroundResource(0)
            }

            // The listener is replaced on every bind, so a recycled card reports its current item.
            // With a null listener, a click does nothing.
            itemView.setOnClickListener {
                clickListener?.onGroupItemClicked(actionItem)
            }

            // Only a CardView root gets recolored: "blank" items use isabelline and every other
            // type uses grey filler. The explicit cast is needed because itemView is a field of
            // the Java superclass, which Kotlin does not smart-cast.
            if (itemView is CardView) {
                val backgroundColor = if (actionItem.type == "blank") R.color.isabelline else R.color.grey_filler
                (itemView as CardView).setCardBackgroundColor(itemView.context.getColorCompat(backgroundColor))
            }
        }

    }

    class CheckInChangedPayload(val adapterPosition: Int)
    class CheckInLoadingPayload
}
