/*
 * Group whose items are ArticleItem entries; the six header fields pass unchanged to Group.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class ArticlesGroup(
    type: String,
    title: String?,
    description: String?,
    linkTarget: String?,
    linkText: String?,
    pinned: Boolean?,
    @Expose val items: List<ArticleItem>
) : Group(type, title, description, linkTarget, linkText, pinned) {
}
