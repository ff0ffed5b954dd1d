/*
 * Renders feed items that carry a photo, reusing the message row binding from
 * MessageFeedItemDelegate and adding a sized image. Binding runs the parent first. It then works
 * out the image's display size from the screen width and sets a clamped aspect ratio on the image
 * inside the content layout, and only then loads the photo. The event layout is reused with its
 * event-specific views hidden, and tapping the content reports a detail click for the row.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.ImageFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.setFeedPhotoImage
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class ImageFeedItemDelegate(feed: FeedAdapterModel,
                            context: Context,
                            userId: Int) :
        MessageFeedItemDelegate(feed, context, userId) {

    override fun isForViewType(position: Int) = itemAt(position) is ImageFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        val imageFeedItem = itemAt(position) as ImageFeedItem
        val viewHolder = holder as ImageViewHolder

        // The image spans the screen width less 32dp, and its height keeps the photo's
        // proportions. For example, on a 1080px screen where 32dp is 96px the width is 984, so a
        // 1200x900 photo gets scale 0.82 and height 738.
        val imageViewWidth = AppUtil.getScreenWidth(context) - AppUtil.dpToPixel(32f)
        val scale = imageViewWidth.toDouble() / imageFeedItem.width.toDouble()
        val imageViewHeight = (imageFeedItem.height.toDouble() * scale).toInt()

        val ratioWidth = 4
        // The view ratio is 4 to a height rounded from the photo's shape and held within 2 to 5. A
        // 1200x900 photo gives 4:3, a 1000x3000 photo gives 12, which is capped to 4:5, and a
        // 3000x500 photo gives 1, which is raised to 4:2.
        val ratioHeight = Math.max(Math.min(Math.round(ratioWidth.toDouble() * (imageFeedItem.height.toDouble() / imageFeedItem.width.toDouble())).toInt(), 5), 2)
        val ratio = String.format("%d:%d", ratioWidth, ratioHeight)

        // Copies the layout's current constraints, changes only the image ratio and applies them
        // back; this runs on every bind because a recycled holder still carries the previous
        // photo's ratio.
        val cs = ConstraintSet()
        cs.clone(viewHolder.contentLayout)
        cs.setDimensionRatio(viewHolder.backdropImageView.id, ratio)
        cs.applyTo(viewHolder.contentLayout)

        viewHolder.backdropImageView.setFeedPhotoImage(context, imageFeedItem.attachedImage, imageViewWidth, imageViewHeight)
    }

    inner class ImageViewHolder(itemView: View) : MessageFeedItemDelegate.ViewHolder(itemView) {

        val contentLayout = itemView.findViewById<ConstraintLayout>(R.id.content)
        val titleTextView = itemView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = itemView.findTextView(R.id.eventDescTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView = itemView.findImageView(R.id.backdropImageView)
        val backdrop = itemView.findViewById<View>(R.id.backDrop)

        /**
         * Runs once per holder. The event label, title, description and backdrop are hidden so
         * that only the message and the photo show.
         */
        init {
            labelTextView.visibility = View.GONE
            titleTextView.visibility = View.GONE
            eventDescTextView.visibility = View.GONE
            backdrop.visibility = View.GONE

            contentLayout.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, which a holder reports while its row is being
                // removed or is not yet laid out; calling itemAt with it would fail.
                if (adapterPosition != -1) {
                    messageClickListener?.onDetailClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem, itemView)
                }
            }
        }
    }
}
