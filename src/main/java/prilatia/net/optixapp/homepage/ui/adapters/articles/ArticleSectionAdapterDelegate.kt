/*
 * Shows ArticleItemUIModel entries as article tiles in one GroupItemRecyclerView group.
 * onCreateViewHolder inflates the full-size layout when the list has exactly one item and the
 * regular layout otherwise. onBindViewHolder hands the item at that position to
 * ArticleViewHolder.bind, which fills the title, description and image and passes taps to the
 * optional listener.
 */
package prilatia.net.optixapp.homepage.ui.adapters.articles

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadUrlCenterCrop

class ArticleSectionAdapterDelegate(
    private val items: List<ArticleItemUIModel>,
    val clickListener: GroupItemRecyclerView.OnGroupItemClickListener<ArticleItemUIModel>?) : GroupItemRecyclerView.GroupAdapterDelegate() {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(getLayoutId(), parent, false)
    return ArticleViewHolder(view)
  }

  /**
   * The choice depends on the size of the list, not on the position, so every tile in the group
   * shares one layout.
   */
  private fun getLayoutId(): Int {
    return if (itemCount() == 1) {
      R.layout.list_item_homepage_article_full_size
    } else {
      R.layout.list_item_homepage_article
    }
  }

  /**
   * The cast throws for a holder not made by this delegate, and position must be within items.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
    (holder as ArticleViewHolder).bind(items[position], clickListener)
  }

  override fun itemCount(): Int {
    return items.size
  }

  class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findImageView(R.id.articleImageView)
    val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
    val linkTextView: TextView = itemView.findTextView(R.id.linkTextView)

    fun bind(item: ArticleItemUIModel,
             clickListener: GroupItemRecyclerView.OnGroupItemClickListener<ArticleItemUIModel>?) {
      titleTextView.text = item.title
      // linkTextView shows the description, not the url. A null description leaves the text empty.
      linkTextView.text = item.description
      imageView.loadUrlCenterCrop(item.image)

      // The handler is set again on each bind, so a recycled view passes its current item. A null
      // clickListener makes the tap do nothing.
      itemView.setOnClickListener {
        clickListener?.onItemClicked(item)
      }
    }
  }
}
