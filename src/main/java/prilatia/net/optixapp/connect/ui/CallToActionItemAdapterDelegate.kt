/*
 * Binds a list of ActionItem objects to call-to-action rows with a title, a description and an
 * optional image, for the grouped recycler view. onBindViewHolder reads items by position, and
 * each ViewHolder's click handler passes the item at its current adapter position to the shared
 * listener. Both depend on itemCount matching items.size.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class CallToActionItemAdapterDelegate(val context: Context, val items: List<ActionItem>, val clickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.GroupAdapterDelegate() {

    /**
     * Created once from the context and reused by every onCreateViewHolder call.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.list_item_connect_call_to_action, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Position indexes items directly, so it must stay below itemCount().
        val item = items[position]

        (holder as ViewHolder).actionTitle.text = item.title
        holder.actionDescription.text = item.description
        item.image?.let {
            if(it.isNotEmpty() && it != "null" && (it.startsWith("http://") || it.startsWith("https://"))) {
                holder.imageView.loadCenterCrop(it)
            }
        }
    }

    override fun itemCount(): Int = items.size

    /**
     * Inner, so the click handler can read the outer items and clickListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionTitle: TextView = itemView.findTextView( R.id.actionTitle)
        val imageView: ImageView = itemView.findViewById(R.id.actionImage)
        val actionDescription: TextView = itemView.findTextView( R.id.actionDescription)

        init {
            // adapterPosition is -1 while the item is being removed, so a tap at that moment
            // is ignored.
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) clickListener?.onGroupItemClicked(items[position])
            }
        }
    }

}
