/*
 * Callback a feed host implements to react when an article item is tapped.
 */
package prilatia.net.optixapp.feed.model

interface ArticleClickListener : FeedActionListener {
    fun onArticleClicked(articleItem: ArticleFeedItem)
}
