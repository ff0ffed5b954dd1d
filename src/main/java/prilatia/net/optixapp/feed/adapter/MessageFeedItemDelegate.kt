/*
 * Binds feed items of type MessageFeedItem into cards in a RecyclerView and sends taps back
 * through an optional MessageClickListener. isForViewType claims the positions, onCreateViewHolder
 * inflates feed_list_item_basic, and onBindViewHolder fills the author, message text, avatar, like
 * state, comment count and pin marker. Most click listeners are set once per ViewHolder in its
 * init block. They look up the item by adapterPosition at click time, so they stay correct after
 * items move. A full bind sets the like button directly, while partial binds carrying LikedMessage
 * or UnlikedMessage payloads animate it instead.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.MessageClickListener
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.LikeView

/**
 * userId is compared with each item's author id to decide whether the delete menu button is shown.
 */
open class MessageFeedItemDelegate(feed: FeedAdapterModel,
                              val context: Context,
                              val userId: Int) : FeedAdapterDelegate(feed) {
    val inflater = LayoutInflater.from(context)
    /**
     * Avatar size in pixels for 40dp, computed once and used only when the item has no cached
     * bitmap.
     */
    private val avatarImageSize = AppUtil.dpToPixel(40f)
    /**
     * Read once at construction, so ViewHolder listeners and comment visibility follow the value
     * this instance saw.
     */
    private val showComments = Features.with(context).hasFeature("feature.comment_to_post")

    /**
     * Read at click time, so it may be assigned after holders exist; while it is null, taps do
     * nothing.
     */
    var messageClickListener: MessageClickListener? = null

    /**
     * Empty marker classes used only as payload types; bindLikedItem checks for instances of them
     * to animate the like button.
     */
    class LikedMessage
    class UnlikedMessage

    /**
     * Views are looked up once per holder. The class is inner so it can reach the delegate's
     * listener, context and itemAt.
     */
    open inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val cardView: CardView = itemView.findViewById(R.id.cardView)
        val messageContentView: View = itemView.findViewById(R.id.messageContent)
        val nameTextView: TextView = itemView.findTextView(R.id.nameTextView)
        val timeTextView: TextView = itemView.findTextView(R.id.timeTextView)
        val subTitleTextView: TextView = itemView.findTextView(R.id.subtitleTextView)
        val imageView: CircleImageView = itemView.findViewById(R.id.avatarImageView)
        val messageTextView: TextView = itemView.findTextView(R.id.messageTextView)
        val likeView: LikeView = itemView.findViewById(R.id.likeButton)
        val likeTextView: TextView = itemView.findTextView(R.id.likeNumberTextView)
        val showMoreBtn: ImageView = itemView.findViewById(R.id.buttonMore)
        val commentView: ImageView = itemView.findViewById(R.id.commentButton)
        val commentTextView: TextView = itemView.findTextView(R.id.commentNumberTextView)
        val pinnedImageView: ImageView = itemView.findViewById(R.id.pinnedImageView)

        init {
            likeView.setOnClickListener {
                // Ignore the click while the item has no adapter position.
                if (adapterPosition!= -1) messageClickListener?.onLikeClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem)
            }
            // Detail and user taps are wired only when comments are enabled; otherwise the card,
            // text, avatar and name get no click handler here.
            if (showComments) {
                cardView.setOnClickListener {
                    // Ignore the click while the item has no adapter position.
                    if (adapterPosition != -1) messageClickListener?.onDetailClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem, itemView)
                }
                messageTextView.setOnClickListener {
                    // Ignore the click while the item has no adapter position.
                    if (adapterPosition != -1) messageClickListener?.onDetailClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem, itemView)
                }
                imageView.setOnClickListener {
                    // Ignore the click while the item has no adapter position.
                    if (adapterPosition != -1) messageClickListener?.onUserClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem)
                }
                nameTextView.setOnClickListener {
                    // Ignore the click while the item has no adapter position.
                    if (adapterPosition != -1) messageClickListener?.onUserClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem)
                }
            }
            showMoreBtn.setOnClickListener { view -> showPopup(view) }
        }

        /**
         * Any item in this popup triggers the delete callback, because the chosen item is ignored;
         * returning true marks the click as handled.
         */
        internal fun showPopup(anchor: View){
            val menu = PopupMenu(context, anchor)
            menu.inflate(R.menu.popup_menu_feed_item)

            menu.setOnMenuItemClickListener { _ ->
                if (adapterPosition != -1) {
                    messageClickListener?.onDeletePostClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem)
                }
                true
            }
            menu.show()
        }
    }

    /**
     * Positions holding other item types are left to other delegates.
     */
    override fun isForViewType(position: Int) = itemAt(position) is MessageFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_basic, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every field is rebound even on partial updates; payloads only change how the like button is
     * set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?,
                                  position: Int,
                                  payloads: List<Any>) {
        // The cast throws if a holder created by another delegate reaches this method.
        holder as ViewHolder
        val data = itemAt(position) as MessageFeedItem

        holder.nameTextView.text = data.author.displayName
        holder.timeTextView.text = data.getTimeReadable(context)
        holder.subTitleTextView.text = data.author.displaySubtitle
        holder.messageTextView.text = data.message

        // Make the buttonMore visible when it's the user's own message. Can be deleted.
        holder.showMoreBtn.visibility = if (userId == data.author.userId) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // This is re-run on every bind, so the link click listener is replaced each time. The link
        // listener reads holder.adapterPosition when it is clicked, not the bound position, and
        // like the other listeners it skips the item lookup at -1.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.messageTextView)
                .setOnLinkClickListener { _, url ->
                    OptixNavUtils.openChromeTab(context, url)
                    if (holder.adapterPosition != -1) messageClickListener?.onLinkClicked(itemAt(holder.adapterPosition))
                    true
                }

        // Clearing first means a recycled holder does not keep the previous item's avatar until
        // the new one is set.
        holder.imageView.setImageResource(0)

        if (data.avatarBitmap != null) {
            holder.imageView.setImageBitmap(data.avatarBitmap)
        } else {
            holder.imageView.loadAvatar(data.getAvatarUrl(), avatarImageSize,
                    data.author.firstName, data.author.surname)
        }

        // Set like and dislike.
        bindLikedItem(holder, data.liked, data.likeCount, payloads)

        // Set amount and visibility of comments
        if (showComments) {
            holder.commentView.visibility = View.VISIBLE
            holder.commentTextView.visibility = View.VISIBLE
            holder.commentTextView.text = data.commentCount.toString()
        } else {
            // INVISIBLE rather than GONE keeps the space of the comment views in the layout.
            holder.commentView.visibility = View.INVISIBLE
            holder.commentTextView.visibility = View.INVISIBLE
        }

        // Show if it's a pinned message
        if (data.isPinned())
            holder.pinnedImageView.visibility = View.VISIBLE
        else
            holder.pinnedImageView.visibility = View.GONE
    }

    private fun bindLikedItem(holder: ViewHolder, liked: Int, likeCount: Int, payloads: List<Any>) {
        // Negative counts display as zero: -1 shows "0", and 5 shows "5".
        val likeTextViewString = if (likeCount < 0) "0" else likeCount.toString()
        holder.likeTextView.text = likeTextViewString
        // On a full bind the state is set without animation. liked == 1 means liked; any other
        // value means unliked.
        if (payloads.isEmpty()) {
            if (liked == 1) {
                holder.likeView.like(false)
            } else {
                holder.likeView.unlike(false)
            }
        } else {
            // If both markers are present, both animations run in this order, like first and then
            // unlike.
            if (payloads.any { it is LikedMessage }) {
                animateToLike(holder)
            }
            if (payloads.any { it is UnlikedMessage}) {
                animateToUnLike(holder)
            }
        }
    }

    /**
     * Passing true animates the change, unlike the plain set on a full bind.
     */
    private fun animateToLike(holder: ViewHolder) {
        holder.likeView.like(true)
    }

    private fun animateToUnLike(holder: ViewHolder) {
        holder.likeView.unlike(true)
    }

}
