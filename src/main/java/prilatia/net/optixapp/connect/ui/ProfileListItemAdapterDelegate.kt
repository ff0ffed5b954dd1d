/*
 * Renders ProfileItem entries as list rows that show either a member or an organization, as a
 * GroupItemRecyclerView delegate. onBindViewHolder switches on item.type and passes one shared
 * ViewHolder to bindMember or bindOrganization. Both write a name, a description and a square logo
 * into the same three views. Any other type goes to unsupported. After the branch, the row click
 * is set to pass the item to clickListener, and itemCount() returns items.size, so positions map
 * one-to-one onto items.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ProfileItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadSquareAvatar
import prilatia.net.optixapp.utilities.unsupported

class ProfileListItemAdapterDelegate(
        val context: Context,
        val items: List<ProfileItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?)
    : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.list_item_connect_profile, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = items[position]
        val vh = holder as ViewHolder

        // Matching is exact on the string, so "member" reads item.member and "organization" reads
        // item.organization, while a value such as "Member" falls to the else branch.
        when (item.type) {
            "member" -> bindMember(item, vh)
            "organization" -> bindOrganization(item, vh)
            else -> unsupported("Unsupported profile list item type.")
        }

        // Click
        vh.itemView.setOnClickListener {
            // This runs after the type branch, so each bind replaces the listener with one holding
            // the current item.
            clickListener?.onGroupItemClicked(item)
        }
    }

    private fun bindMember(item: ProfileItem, vh: ViewHolder) {
        val member = item.member
        // Unlike the card delegate there is no orEmpty here, so a null member or profession sets
        // the text to null.
        vh.nameTextView.text = member?.fullName
        vh.descTextView.text = item.member?.profession

        // Set logo
        member?.apply {
            // A missing original image becomes an empty string; the size is
            // AppUtil.dpToPixel(56f), the same as for organizations.
            vh.logoImageView.loadSquareAvatar(images.original ?: "",
                    AppUtil.dpToPixel(56f),
                    name,
                    surname)
        }
    }

    private fun bindOrganization(item: ProfileItem, vh: ViewHolder) {
        val organization = item.organization
        vh.nameTextView.text = organization?.name
        vh.descTextView.text = item.organization?.profile

        // Set logo
        organization?.apply {
            // Organizations have no surname field, so "" fills that argument, and logo is passed
            // without a null fallback.
            vh.logoImageView.loadSquareAvatar(logo,
                    AppUtil.dpToPixel(56f),
                    name,
                    "")
        }
    }

    override fun itemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per inflated row and then reused across binds.
         */
        val logoImageView: ImageView = itemView.findViewById(R.id.logoImageView)
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val descTextView = itemView.findTextView(R.id.descTextView)
        val profileButton: View = itemView.findViewById(R.id.profileButton)
    }
}
