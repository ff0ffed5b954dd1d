/*
 * Describes one article entry of an articles group, with Gson-exposed fields and two factories,
 * one for an empty article and one for a sample article.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class ArticleItem(
    @Expose val type: String,
    @Expose val title: String,
    @Expose val description: String?,
    @Expose val image: String?,
    @Expose val url: String?,
    @Expose val link_target: String?
) : GroupItem() {

    /**
     * Read-only alias that returns image unchanged.
     */
    val imageUrl: String?
        get() = image

    companion object {
        const val TYPE_ARTICLE = "article"

        fun blank(): ArticleItem {
            return ArticleItem(TYPE_ARTICLE, "", null, null, null, null)
        }

        fun test(): ArticleItem {
            return ArticleItem(TYPE_ARTICLE, "Test article", "Hello world.", null, null, null)
        }
    }
}
