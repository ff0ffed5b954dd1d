/*
 * Binds a fixed list of ProfileItem entries into member card rows as one delegate of
 * GroupItemRecyclerView.GroupAdapterDelegate. onCreateViewHolder inflates the card layout for each
 * new holder, and onBindViewHolder fills a recycled holder from items[position], so position must
 * stay below itemCount(), which is items.size. Name, profession and avatar come from item.member,
 * the label from item.labelText, and each tap on a row hands the bound item to the optional
 * clickListener.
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
import prilatia.net.optixapp.utilities.isNotNull
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.ProfileHeadImageView

class ProfileCardsItemAdapterDelegate(
        val context: Context,
        val items: List<ProfileItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?)
    : GroupItemRecyclerView.GroupAdapterDelegate() {

    /**
     * Built once from the constructor context and reused for every holder this delegate creates.
     */
    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        return ViewHolder(inflater.inflate(R.layout.list_item_member_card, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = items[position]
        // The cast throws if holder is null or belongs to another delegate's ViewHolder type.
        val vh = holder as ViewHolder
        // orEmpty turns a null member or field into an empty string, overwriting text left by the
        // previously bound item.
        vh.nameTextView.text = item.member?.fullName.orEmpty()
        vh.professionTextView.text = item.member?.profession.orEmpty()

        item.member?.let {
            // A missing original image URL is passed as an empty string, with a size taken from
            // AppUtil.dpToPixel(80f).
            vh.profileImageView.loadAvatar(it.images.original ?: "", AppUtil.dpToPixel(80f), it.name, it.surname)
        }

        vh.labelTextView.text = item.labelText.orEmpty()

        if (isNotNull(item.labelText)) {
            vh.labelTextView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the label's layout space, so cards with and without
            // a label keep the same layout.
            vh.labelTextView.visibility = View.INVISIBLE
        }

        // Re-set on every bind so a recycled row reports the item it now shows, not the one it
        // first displayed.
        vh.itemView.setOnClickListener {
            clickListener?.onGroupItemClicked(item)
        }
    }

    override fun itemCount(): Int {
        return items.size
    }

    /**
     * drawPresenceState is switched off once at creation, so binds never need to touch it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImageView: ProfileHeadImageView = itemView.findViewById(R.id.profileImage)
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val professionTextView = itemView.findTextView(R.id.professionTextView)

        init {
            profileImageView.drawPresenceState = false
        }
    }
}
