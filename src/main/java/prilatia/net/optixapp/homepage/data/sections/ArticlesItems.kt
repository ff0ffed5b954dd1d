/*
 * Maps each article item to exactly one UI model, one for one and in order; only a null title is
 * replaced, with an empty string.
 */
package prilatia.net.optixapp.homepage.data.sections

import prilatia.net.optixapp.HomeScreenQuery
import prilatia.net.optixapp.homepage.ui.adapters.articles.ArticleItemUIModel

fun List<HomeScreenQuery.Item1>.toArticlesList(): List<ArticleItemUIModel> {
    return map {
        ArticleItemUIModel(
            title = it.title() ?: "",
            description = it.description(),
            image = it.image(),
            url = it.url(),
            linkTarget = it.link_target()
        )
    }
}
