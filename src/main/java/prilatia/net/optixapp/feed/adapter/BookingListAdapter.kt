/*
 * Shows bookings as swipeable cards in a view pager. Each page inflates a card, fills in the
 * workspace name, time and booking title, loads a backdrop, adds a row of user avatars and wires a
 * popup menu and a card tap. The page's key object is the card view itself, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view. setBookingList
 * swaps the list and notifies the pager so it reads getCount again. The cancel menu entry works
 * only after clickListener is set.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.feed.model.BookingListClickListener
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class BookingListAdapter(internal var context: Context, private var bookingArrayList: List<BookingInfo>) : PagerAdapter() {

    override fun getCount(): Int {
        return bookingArrayList.size
    }

    fun setBookingList(bookingArrayList: List<BookingInfo>) {
        this.bookingArrayList = bookingArrayList
        // Without this notification the pager keeps its old page count and can index past the end
        // of a shorter list.
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val convertView = LayoutInflater.from(context).inflate(R.layout.feed_list_item_booking, container, false) as CardView
        val bookingInfo = bookingArrayList[position]

        convertView.findTextView(R.id.titleTextView).text = bookingInfo.wsName
        convertView.findTextView(R.id.descTextView).text = bookingInfo.getBookingTimeString(context)
        convertView.findTextView(R.id.secondDescTextView).text = bookingInfo.bookingTitle

        // Load backdrop image
        val backdropImageView = convertView.findViewById<ImageView>(R.id.backdropImageView)
        // A cached bitmap wins over the URL. A URL that is null, empty or the literal text "null",
        // or that is not http or https, loads nothing and leaves the layout's default image.
        when {
            bookingInfo.wsImageCache != null -> backdropImageView.setImageBitmap(bookingInfo.wsImageCache)
            !bookingInfo.wsImageUrl.isNullOrEmpty() && bookingInfo.wsImageUrl != "null" -> {
                // The non-null assertion holds because the branch condition has already excluded
                // null.
                val imageUrl = bookingInfo.wsImageUrl!!
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    backdropImageView.loadCenterCrop(imageUrl)
                }
            }
        }

        buildUserList(convertView, bookingInfo)

        val moreButton = convertView.findViewById<ImageButton>(R.id.moreButton)
        // Each page gets its own popup, anchored to that page's more button.
        val popup = PopupMenu(context, moreButton)

        val inflater = popup.menuInflater
        inflater?.inflate(R.menu.action_menu_booking_feed, popup.menu)

        moreButton.setOnClickListener {
            popup.show()
        }
        // Items are matched by comparing their titles with string resources, so menu titles must
        // equal those strings. An unmatched item still returns true and is consumed without any
        // action.
        popup.setOnMenuItemClickListener { menuItem ->
            when {
                menuItem.title == context.getString(R.string.FeedFragment_booking_menu_edit) -> OptixNavUtils.Bookings.showEditBooking(context, bookingInfo)
                // Cancelling is handed to clickListener; while it is null this entry does nothing.
                menuItem.title == context.getString(R.string.FeedFragment_booking_menu_cancel) -> clickListener?.onBookingListClicked(bookingInfo)

            }
            true
        }
        // A card tap always opens the booking as the room type, whatever the booking holds.
        convertView.setOnClickListener { OptixNavUtils.Bookings.showBooking(context, bookingInfo, Workspace.BOOKING_TYPE_ROOM) }

        // The pager adapter must add the page to the container itself before returning it as the
        // key.
        container.addView(convertView)
        return convertView
    }

    var clickListener: BookingListClickListener? = null

    override fun destroyItem(container: ViewGroup, position: Int, adapterObject: Any) {
        // The cast holds because instantiateItem always returns the card view.
        container.removeView(adapterObject as CardView)
    }

    private fun buildUserList(convertView: CardView, bookingInfo: BookingInfo) {
        val userListLayout = convertView.findViewById<RelativeLayout>(R.id.userListLayout)
        // Clearing first leaves exactly one avatar list in the layout.
        userListLayout.removeAllViews()

        val userListView = InitialAvatarImage.getUserAvatarListLayout(context, bookingInfo, 0f, 40f, 8f, 0f)
        userListLayout.addView(userListView)
    }

    override fun isViewFromObject(view: View, adapterObject: Any): Boolean {
        return view === adapterObject
    }
}
