/*
 * Keeps one member row's container, round avatar, title and subtitle views, so a recycled row is
 * bound without repeated lookups.
 */
package prilatia.net.optixapp.connect.directory

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.widgets.CircleImageView

class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each cast throws while the holder is being built if the id is missing or the view has a
     * different type.
     */
    val contentLayout: ViewGroup = itemView.findViewById<View>(R.id.contentLayout) as ViewGroup
    val avatarImageView: CircleImageView = itemView.findViewById<View>(R.id.avatarImageView) as CircleImageView
    val titleTextView: TextView = itemView.findViewById<View>(R.id.titleTextView) as TextView
    val subtitleTextView: TextView = itemView.findViewById<View>(R.id.subtitleTextView) as TextView

}
