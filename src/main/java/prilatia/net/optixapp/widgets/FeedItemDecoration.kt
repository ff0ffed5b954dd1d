/*
 * Spacing and background for the feed list. When a context is given, onDraw fills the canvas with
 * white smoke before the items are drawn, so the gaps show that color. getItemOffsets gives each
 * item half the vertical spacing above and below, and for a FeedAdapter it adjusts booking items
 * and the first row.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.adapter.FeedAdapter
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem

class FeedItemDecoration(private val verticalSpacing: Int, private val horizontalSpacing: Int, private val context: Context? = null) :

    RecyclerView.ItemDecoration() {

    /**
     * Uses no horizontal spacing.
     */
    constructor(verticalSpacing: Int, context: Context? = null) : this(verticalSpacing, 0, context)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        context?.let {context ->
            c?.drawColor(ContextCompat.getColor(context, R.color.white_smoke))
        }
        super.onDraw(c, parent, state)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // A view that is not bound to an adapter position yields -1.
        val itemPosition = parent?.getChildAdapterPosition(view) ?: -1

        outRect.left = 0
        outRect.right = 0

        // Two neighbouring halves add up to the full spacing; with a spacing of 16, each side gets
        // 8, giving 16 between items, while an odd spacing such as 15 gives 7 per side and 14 in
        // total.
        outRect.bottom = verticalSpacing / 2
        outRect.top = verticalSpacing / 2

        val adapter = parent?.adapter
        if (adapter is FeedAdapter) {
            val feedAdapter = adapter as FeedAdapter
            val item = feedAdapter.getItemAt(itemPosition)

            feedAdapter.getItemAt(itemPosition - 1)

            if (item != null && item is BookingFeedItem) {
                // Booking items with fewer than two bookings get no vertical offset, while those
                // with two or more keep the half spacing.
                if (item.bookingInfos.size >= 2) {
                    outRect.top = verticalSpacing / 2
                    outRect.bottom = verticalSpacing / 2
                } else {
                    outRect.top = 0
                    outRect.bottom = 0
                }
                outRect.left = 0
                outRect.right = 0
            }

            // The first row has no top gap for the create-post or loading item; any other first
            // item gets the full spacing on top (16 for a spacing of 16), which replaces the half
            // set above.
            if (itemPosition == 0) {
                if (item is CreatePostFeedItem || item is LoadingFeedItem) {
                    outRect.top = 0
                } else {
                    outRect.top = verticalSpacing
                }
            }
        }
    }
}
