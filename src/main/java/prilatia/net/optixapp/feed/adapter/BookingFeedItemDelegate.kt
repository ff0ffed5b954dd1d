/*
 * Shows booking items as a paged list with dot tabs inside a feed row. The delegate owns one
 * BookingListAdapter and one pagerPosition, so every bound booking row uses that same adapter and
 * restores the same page. Each bind replaces the adapter's list with the item's bookings and sets
 * visibility by count. It then pads the pager, selects the saved page, and records later page
 * selections.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.dimen

class BookingFeedItemDelegate(feed: FeedAdapterModel,
                              val context: Context) : FeedAdapterDelegate(feed) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This adapter is shared by all holders, not created per holder, and each bind overwrites its
     * list.
     */
    val bookingListAdapter = BookingListAdapter(context, ArrayList())
    /**
     * Holds the last selected page across rebinds and across all booking rows.
     */
    var pagerPosition = 0

    override fun isForViewType(position: Int): Boolean {
        return itemAt(position) is BookingFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_bookings_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {

        val item = itemAt(position) as BookingFeedItem

        // Gives the adapter a new list built from item.bookingInfos.
        bookingListAdapter.setBookingList(ArrayList(item.bookingInfos))

        val viewHolder = holder as ViewHolder

        // Visibility by count: two or more bookings show both tabs and pager, exactly one shows
        // the pager without tabs, and none hides both.
        if (item.bookingInfos.size > 1) {
            viewHolder.tabLayout.visibility = View.VISIBLE
            viewHolder.viewPager.visibility = View.VISIBLE
        } else {
            viewHolder.tabLayout.visibility = View.GONE
            if (item.bookingInfos.isEmpty()) {
                viewHolder.viewPager.visibility = View.GONE
            } else {
                viewHolder.viewPager.visibility = View.VISIBLE
            }
        }

        // The vertical padding is half the vertical spacing and the horizontal padding is the full
        // horizontal spacing; with a vertical spacing of 16 px, for example, the top and bottom
        // padding is 8 px each.
        val paddingVertical = dimen(context, R.dimen.feed_item_vertical_spacing) / 2
        val paddingHorizontal = dimen(context, R.dimen.feed_item_horizontal_spacing)

        viewHolder.viewPager.adapter = bookingListAdapter
        // Lets pages draw into the padding area, so neighbouring pages can show at the pager's
        // edges.
        viewHolder.viewPager.clipToPadding = false
        viewHolder.viewPager.setPadding(paddingHorizontal.toInt(), paddingVertical.toInt(), paddingHorizontal.toInt(), paddingVertical.toInt())
        viewHolder.viewPager.pageMargin = AppUtil.dpToPixel(4f)
        // Restores the shared page; ViewPager clamps it to the adapter's range, so a position
        // saved from a longer list lands on the last page.
        viewHolder.viewPager.currentItem = pagerPosition
        // Listeners from earlier binds are cleared first, so a reused holder keeps only one;
        // it only writes pagerPosition.
        viewHolder.viewPager.clearOnPageChangeListeners()
        viewHolder.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Because pagerPosition is shared, the next bind of any booking row opens at this
                // page.
                pagerPosition = position
            }

        })

        // Called after the adapter is set; with autoRefresh true, the dots are rebuilt when the
        // adapter's data changes.
        viewHolder.tabLayout.setupWithViewPager(viewHolder.viewPager, true)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewPager: ViewPager = itemView.findViewById(R.id.viewPager)
        val tabLayout: TabLayout = itemView.findViewById(R.id.tabDots)
    }

}
