/*
 * Shows ArticleItem entries as home page cards, each with a title, a description and an image
 * loaded from a URL. As with the other group delegates, the item count picks the layout: a single
 * article gets the full-size card. One inflater, made from the constructor's context, serves every
 * onCreateViewHolder call. Clicks pass the bound article to the optional listener.
 */
package prilatia.net.optixapp.homepage.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ArticleItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView.GroupAdapterDelegate
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView.GroupItemClickListener
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class ArticleGroupItemAdapterDelegate constructor(context: Context, private val items: List<ArticleItem>,
                                                  val clickListener: GroupItemClickListener?)
    : GroupAdapterDelegate() {

    /**
     * Built once from the constructor's context and reused for every holder, rather than taken
     * from the parent's context.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun itemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Assumes the holder was made by this delegate's onCreateViewHolder; any other type throws
        // ClassCastException.
        val articleViewHolder = holder as ArticleViewHolder
        val articleItem = items[position]

        articleViewHolder.titleTextView.text = articleItem.title
        // The description is shown in the view named for a link.
        articleViewHolder.linkTextView.text = articleItem.description

        val imageUrl = articleItem.imageUrl
        // An image loads only for a non-empty http or https URL. The literal text "null" is
        // rejected as well. When the URL is rejected, the image view is cleared, so a recycled
        // view doesn't show an earlier article's image.
        if (imageUrl != null && imageUrl.isNotEmpty() && imageUrl != "null"
                && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            articleViewHolder.imageView.loadCenterCrop(imageUrl)
        } else {
            articleViewHolder.imageView.setImageDrawable(null)
        }

        // Replaced on every bind, so a recycled card reports the article now bound to it.
        articleViewHolder.itemView.setOnClickListener {
            clickListener?.onGroupItemClicked(articleItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The choice is made at creation time. For example, a single-item list inflates the
        // full-size layout, while lists of zero or two or more items use the standard one.
        if (itemCount() == 1) {
            val view = inflater.inflate(R.layout.list_item_homepage_article_full_size, parent, false)
            return ArticleViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.list_item_homepage_article, parent, false)
            return ArticleViewHolder(view)
        }
    }

    /**
     * The three views are looked up once per holder, so binding only assigns content.
     */
    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findImageView(R.id.articleImageView)
        val titleTextView: TextView = view.findTextView(R.id.titleTextView)
        val linkTextView: TextView = view.findTextView(R.id.linkTextView)
    }

}
