/*
 * Shows ProfileItem members as small thumbnails with initials and a presence state in a
 * GroupItemRecyclerView group. Each bind reads items[position], then sets the initials and avatar
 * from item.member. It then maps member.presence.status onto one of the ProfileHeadImageView
 * presence setters. A click sets the item's showBottomMenu flag before clickListener is notified.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ProfileItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.ProfileHeadImageView

class ProfileThumbnailsItemAdapterDelegate(
        val context: Context,
        val items: List<ProfileItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?)
    : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.list_item_member_thumb, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = items[position]
        val vh = holder as ViewHolder
        // fullInitial rather than fullName is shown; a null member gives an empty string.
        vh.nameTextView.text = item.member?.fullInitial.orEmpty()

        item.member?.let {
            vh.profileImageView.loadAvatar(it.images.original ?: "",
                    AppUtil.dpToPixel(56f),
                    it.name,
                    it.surname)
        }

        // A null member, presence or status becomes "unknown" and reaches setUnknownPresenceState;
        // for example "away" calls setInVenue(false, false), while "in_venue" calls
        // setInVenue(true, false).
        when (item.member?.presence?.status ?: "unknown") {
            "in_location" -> vh.profileImageView.setInLocation(true, false)
            "in_venue" -> vh.profileImageView.setInVenue(true, false)
            "away" -> vh.profileImageView.setInVenue(false, false)
            else -> vh.profileImageView.setUnknownPresenceState()
        }

        vh.itemView.setOnClickListener {
            // The flag is set on the shared item before the callback, so onGroupItemClicked
            // receives it already true; nothing in this delegate clears it.
            item.showBottomMenu = true
            clickListener?.onGroupItemClicked(item)
        }
    }

    override fun itemCount(): Int {
        return items.size
    }

    /**
     * Declared inner, so each holder keeps a reference to its enclosing delegate instance.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImageView: ProfileHeadImageView = itemView.findViewById(R.id.profileImage)
        val nameTextView = itemView.findTextView(R.id.nameTextView)

    }
}
