/*
 * Holds the fields of one homepage article tile; every field except title may be null.
 */
package prilatia.net.optixapp.homepage.ui.adapters.articles

data class ArticleItemUIModel(
    val title: String,
    val description: String?,
    val image: String?,
    val url: String?,
    val linkTarget: String?)
