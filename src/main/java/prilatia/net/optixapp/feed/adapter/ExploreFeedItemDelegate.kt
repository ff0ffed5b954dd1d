/*
 * Renders feed positions that hold an ExploreFeedItem: it inflates the explore row, sets the
 * item's image as its backdrop, and passes taps to an optional listener. itemAt, inherited from
 * FeedAdapterDelegate, reads the shared feed model, and the casts in binding and clicking rely on
 * isForViewType having claimed the position.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.ExploreClickListener
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.utilities.findTextView

class ExploreFeedItemDelegate constructor(feed: FeedAdapterModel, val context: Context) : FeedAdapterDelegate(feed) {

  /**
   * While null, taps are ignored.
   */
  var clickListener: ExploreClickListener? = null
  private val inflater = LayoutInflater.from(context)

  override fun isForViewType(position: Int): Boolean {
    return itemAt(position) is ExploreFeedItem
  }

  override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself.
    inflater.inflate(R.layout.feed_list_item_explore, parent, false).also { view ->
      return ExploreViewHolder(view)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
    (itemAt(position) as ExploreFeedItem).also { exploreItem ->
      with((holder as ExploreViewHolder)) {
        backdropImageView.setFeedBackground(context, exploreItem.image)
      }
    }
  }

  inner class ExploreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
    val labelTextView: TextView = itemView.findTextView(R.id.labelTextView)
    val backdropImageView = itemView.findViewById(R.id.backdropImageView) as ImageView

    init {
      itemView.setOnClickListener {
        // NO_POSITION means the row is being removed or not yet laid out, so there is no item to
        // look up.
        if (adapterPosition != RecyclerView.NO_POSITION) {
          // The item is read at tap time, so it matches the row's current position rather than the
          // one it was bound at.
          clickListener?.onExploreClicked(itemAt(adapterPosition) as ExploreFeedItem)
        }
      }
    }
  }
}
