/*
 * Turns a list of booking items into homepage booking rows in one of two styles. Plain rows show
 * the workspace image under a backdrop with white text and hide the respond button. Rows that
 * await the user's response show the respond button, which opens the booking, and have no image
 * and dark text. Every bind resets all of these view properties, as well as the avatar list and
 * click handlers, because the holders are recycled between items of either style.
 */
package prilatia.net.optixapp.homepage.ui.adapters.booking

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class BookingGroupItemAdapterDelegate(private val items: List<BookingItem>,
                                      val clickListener: GroupItemRecyclerView.OnGroupItemClickListener<BookingItem>?
) : GroupItemRecyclerView.GroupAdapterDelegate() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_homepage_booking, parent, false)
        return BookingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The cast throws ClassCastException for any holder not created by this delegate's
        // onCreateViewHolder.
        val viewHolder = holder as BookingViewHolder
        val goalItem = items[position]
        val context = viewHolder.itemView.context

        val booking = goalItem.booking
        viewHolder.nameText.setText(booking.wsName)
        viewHolder.descText.setText(booking.bookingTitle)
        viewHolder.labelText.setText(booking.getBookingTimeString(context))

        // Without clearing, a recycled row would keep the avatar layout from its previous booking
        // next to the new one.
        viewHolder.userListLayout.removeAllViews()

        viewHolder.userListLayout.addView(
                InitialAvatarImage.getUserAvatarListLayout(context, booking, 0f, 40f, 8f, 0f))

        val myId = APIAuthService.getUserId(context)

        // The plain style applies when isNotPendingOwner is false or the booking belongs to the
        // current user. For example, isNotPendingOwner true, userId 5 and myId 7 lead to the
        // respond branch.
        if(!goalItem.booking.isNotPendingOwner || goalItem.booking.userId == myId) {
            viewHolder.respondButton.setVisibility(View.GONE)
            // Removing the handler stops a recycled row that last showed the respond button from
            // still opening the earlier booking.
            viewHolder.respondButton.setOnClickListener(null)

            var imageURL: String? = booking.wsImageUrl
            if (!imageURL.isNullOrEmpty() && !"null".equals(imageURL) &&
                    (imageURL?.startsWith("http://") ?: false || imageURL?.startsWith("https://") ?: false)) {
                viewHolder.mainImage.loadCenterCrop(imageURL)
            } else {
                // Clearing the bitmap keeps a recycled row from showing the previous booking's
                // image.
                viewHolder.mainImage.setImageBitmap(null)
            }

            viewHolder.backDrop.setVisibility(View.VISIBLE)

            // Colours are set in both branches, since a recycled row may arrive with the other
            // style's colours.
            viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.descText.setTextColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.labelText.setTextColor(ContextCompat.getColor(context, R.color.white))

        } else { //Pending approval.
            viewHolder.respondButton.setVisibility(View.VISIBLE)
            // Opens the booking screen, passing the booking's own type.
            viewHolder.respondButton.setOnClickListener {
                OptixNavUtils.Bookings.showBooking(context, goalItem.booking, goalItem.booking.bookingType)
            }

            viewHolder.mainImage.setImageBitmap(null)
            viewHolder.backDrop.setVisibility(View.GONE)

            viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black))
            viewHolder.descText.setTextColor(ContextCompat.getColor(context, R.color.black))
            viewHolder.labelText.setTextColor(ContextCompat.getColor(context, R.color.black_secondary))
        }

        // A row click goes to the listener in both styles. The respond button has a separate
        // handler.
        viewHolder.itemView.setOnClickListener {
            clickListener?.onItemClicked(goalItem)
        }
    }

    override fun itemCount() = items.size

    /**
     * The child views are looked up once, when the holder is created, and reused on every bind.
     */
    class BookingViewHolder(
            itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText = itemView.findTextView(R.id.titleTextView)
        val descText = itemView.findTextView(R.id.descTextView)
        val labelText = itemView.findTextView(R.id.labelTextView)
        val mainImage = itemView.findViewById<ImageView>(R.id.backdropImageView)
        val backDrop = itemView.findViewById<View>(R.id.backDrop)
        val userListLayout = itemView.findViewById<RelativeLayout>(R.id.userListLayout)
        val respondButton = itemView.findViewById<View>(R.id.respondButton)
    }
}
