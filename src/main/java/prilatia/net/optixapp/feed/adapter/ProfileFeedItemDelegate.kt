/*
 * Renders the profile row of the feed. It claims positions that hold a ProfileFeedItem and fills
 * the row's backdrop from either the signed-in user's photo or the item's own image. Taps go from
 * the row's holder, through itemAt, to the optional clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.ProfileClickListener
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.loadCenterCrop

class ProfileFeedItemDelegate(
        feed: FeedAdapterModel,
        val context: Context

) : FeedAdapterDelegate(feed) {

    /**
     * Optional. While it is null, taps on a profile row do nothing.
     */
    var clickListener: ProfileClickListener? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The adapter asks each delegate in turn, and this one answers true only when the item at that
     * position is a ProfileFeedItem.
     */
    override fun isForViewType(position: Int): Boolean = itemAt(position) is ProfileFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder = ProfileViewHolder(inflater.inflate(R.layout.feed_list_item_profile, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = itemAt(position) as ProfileFeedItem
        val profileViewHolder = holder as ProfileViewHolder
        val user = APIAuthService.getAuthenticatedUser(context)
        // The user's large photo is used only when a user is signed in, its path is an HTTP URL
        // and it is not the default photo. If any check fails, including a null user, the backdrop
        // falls back to the item's image.
        if(user != null && isHttpUrl(user.imageXLgPath) && !User.isUsingDefaultPhoto(user.imageXLgPath)){
            profileViewHolder.backdropImageView.loadCenterCrop(user.imageXLgPath)
        } else {
            profileViewHolder.backdropImageView.setFeedBackground(context, item.image)
        }

    }

    inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findTextView(R.id.titleTextView)
        val labelTextView = itemView.findTextView(R.id.descTextView)
        val backdropImageView: ImageView = itemView.findViewById(R.id.backdropImageView)

        init {
            itemView.setOnClickListener {
                // -1 means the holder no longer has an adapter position, for example after its
                // item was removed, so itemAt must not be called.
                if(adapterPosition == -1) return@setOnClickListener
                clickListener?.onProfileClicked(itemAt(adapterPosition) as ProfileFeedItem)
            }
        }

    }

}
