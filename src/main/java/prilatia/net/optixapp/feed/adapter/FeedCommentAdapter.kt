/*
 * Shows feed comments in a RecyclerView, one row per FeedComment, with the name, relative time,
 * linkified message and avatar, and a delete menu only on comments by the signed-in user. The
 * comments list is never edited in place: addLatestItems prepends, addOldItems appends and
 * removeItem drops an entry, each by building a new list and then notifying the adapter. Deletion
 * is only reported. The menu passes the row position to clickListener, and nothing here removes
 * the item unless removeItem is called.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.model.CommentItemClickListener
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.Person
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.utilities.OptixNavUtils

class FeedCommentAdapter(val context: Context,
                         var comments: List<FeedComment> = listOf(),
                         val user: User? = APIAuthService.getAuthenticatedUser(context)
) : RecyclerView.Adapter<FeedCommentAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Avatar size in pixels from 40dp at the device density, computed once for all rows.
     */
    private val avatarImageSize = dpToPx(context, 40f).toInt()

    /**
     * Receives delete requests from the row menu; while it is null, choosing delete does nothing.
     */
    var clickListener: CommentItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = inflater.inflate(R.layout.feed_list_item_comment, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feedComment = comments[position]

        with(holder) {
            nameTextView.text = feedComment.user?.displayName
            nameTextView.setOnClickListener { openUserProfile(feedComment.userId, feedComment.user) }

            timeTextView.text = feedComment.getTimeReadable(context)
            messageTextView.text = feedComment.message
            // Turns web URLs in the message into tappable links and hands each tapped URL to
            // OptixNavUtils.openChromeTab; returning true marks the click as handled.
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageTextView).setOnLinkClickListener { _, url ->
                OptixNavUtils.openChromeTab(context, url)
                true
            }

            // Clears the avatar left over from the comment this recycled row showed before, so the
            // old picture doesn't stay visible while the new one loads.
            avatarImageView.setImageResource(0)
            loadAvatar(
                    avatarImageView = avatarImageView,
                    avatarUrl = feedComment.avatarImageUrl(),
                    avatarSize = avatarImageSize,
                    firstName = feedComment.user?.firstName,
                    surname = feedComment.user?.surname,
                    displayName = feedComment.user?.displayName ?: ""
            )

            avatarImageView.setOnClickListener {
                openUserProfile(feedComment.userId, feedComment.user)
            }


            // The menu appears only when the comment's userId equals the signed-in user's id; with
            // no user the test cannot match, so the button stays hidden.
            if (feedComment.userId == this@FeedCommentAdapter.user?.userId ?: false) {
                moreButton.visibility = View.VISIBLE
                // A new popup is built on every bind so that its listener belongs to the row now
                // shown.
                val popup = PopupMenu(context, moreButton)
                val inflater = popup.menuInflater
                inflater?.inflate(R.menu.popup_menu_feed_comment_item, popup.menu)
                moreButton.setOnClickListener { popup.show() }
                popup.setOnMenuItemClickListener {
                    // The delete item is matched by its title text, so the menu title and this
                    // string resource must stay equal. adapterPosition is read at click time, so
                    // the index is still right if rows were inserted above since binding.
                    if (it.title == context.getString(R.string.FeedDetail_comment_item_delete)) {
                        clickListener?.onCommentItemDeleted(adapterPosition)
                    }
                    true
                }
            } else {
                // INVISIBLE keeps the button's space, so every row has the same layout; the empty
                // listener replaces one a recycled row may still hold.
                moreButton.visibility = View.INVISIBLE
                moreButton.setOnClickListener { }
            }
        }
    }

    /**
     * Prepends newer comments. With 3 shown and 2 new, the list becomes the 2 new followed by the
     * 3 old, and rows 0 and 1 are reported as inserted.
     */
    fun addLatestItems(newComments: List<FeedComment>) {
        val newList = mutableListOf<FeedComment>()
        newList.addAll(newComments)
        newList.addAll(comments)
        comments = newList
        this.notifyItemRangeInserted(0, newComments.size)
    }

    /**
     * Appends older comments. With 5 shown and 3 new, the list grows to 8, and 3 rows starting at
     * index 5 are reported as inserted.
     */
    fun addOldItems(newComments: List<FeedComment>) {
        val newList = mutableListOf<FeedComment>()
        newList.addAll(comments)
        newList.addAll(newComments)
        comments = newList
        this.notifyItemRangeInserted(comments.size - newComments.size, newComments.size)
    }

    /**
     * Copies the list, removes the entry at position and rebinds every row; a position outside the
     * list throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int) {
        val newList = mutableListOf<FeedComment>()
        newList.addAll(comments)
        newList.removeAt(position)
        comments = newList
        this.notifyDataSetChanged()
    }

    /**
     * Builds a User from the comment's userId, takes the names and memberId from the author when
     * present and otherwise uses empty names and 0, then opens the member profile.
     */
    private fun openUserProfile(userId: Int, person: Person?) {
        val user = User(userId)
        user.firstname = person?.firstName ?: ""
        user.lastname = person?.surname ?: ""
        user.memberId = person?.memberId ?: 0
        OptixNavUtils.Connect.showMemberProfile(context, user)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImageView = itemView.findImageView(R.id.avatarImageView)
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val timeTextView = itemView.findTextView(R.id.timeTextView)
        val messageTextView = itemView.findTextView(R.id.messageTextView)
        val moreButton = itemView.findViewById<ImageButton>(R.id.moreButton)
    }
}
