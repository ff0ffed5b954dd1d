/*
 * Turns a list of workspace items into rows for a grouped recycler view. onCreateViewHolder
 * inflates a workspace row and wraps it in a WorkspaceViewHolder; onBindViewHolder picks the item
 * at the given position and hands it to that holder's bind. bind fills in the image, title,
 * availability text and status circle, and routes row clicks to the optional listener. The
 * position indexes straight into items, so it must stay below itemCount().
 */
package prilatia.net.optixapp.homepage.ui.adapters.availability

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadUrlCenterCrop

class AvailabilitySectionAdapterDelegate(private val items: List<WorkspaceItem>,
                                         val clickListener: GroupItemRecyclerView.OnGroupItemClickListener<WorkspaceItem>?):
        GroupItemRecyclerView.GroupAdapterDelegate() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_homepage_workspace, parent, false)
        return WorkspaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The cast assumes the holder was made by this delegate's onCreateViewHolder; a holder of
        // any other type throws ClassCastException.
        val viewHolder = holder as WorkspaceViewHolder
        val workspaceItem = items[position]

        viewHolder.bind(workspaceItem, clickListener)
    }

    override fun itemCount() = items.size

    class WorkspaceViewHolder(
            itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findImageView(R.id.wsImageView)
        val titleTextView = itemView.findTextView(R.id.titleTextView)
        val availableImageView: ImageView = itemView.findViewById(R.id.availableImageView)
        val availableTextView = itemView.findTextView(R.id.availableTextView)

        fun bind(workspaceItem: WorkspaceItem,
                 clickListener: GroupItemRecyclerView.OnGroupItemClickListener<WorkspaceItem>?) {
            val workspace = workspaceItem.workspace

            // A workspace without an image passes a null URL on to loadUrlCenterCrop.
            imageView.loadUrlCenterCrop(workspace.image?.large)

            titleTextView.text = workspace.title

            availableTextView.text = workspace.times.getAvailableString(itemView.context)
            availableImageView.setBackgroundResource(availabilityStatusIcon(workspace))

            // The listener is set again on every bind, so a recycled row reports its current item.
            // With a null clickListener the click does nothing.
            itemView.setOnClickListener {
                clickListener?.onItemClicked(workspaceItem)
            }
        }

        /**
         * The workspace is passed in here directly. The times that are available give green; any
         * other result gives yellow, and there is no third state.
         */
        private fun availabilityStatusIcon(resource: ResourceAvailability): Int {
            return if (resource.times.isAvailable(itemView.context)) {
                R.drawable.workspace_status_circle_green
            } else {
                R.drawable.workspace_status_circle_yellow
            }
        }
    }
}
