/*
 * Homepage group of article item UI models. It passes the fixed key "articles" as Group's first
 * argument, and the title, description, link and pinned values unchanged.
 */
package prilatia.net.optixapp.homepage.model.sections

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.ui.adapters.articles.ArticleItemUIModel

class ArticlesSection(title: String?,
                      description: String?,
                      linkTarget: String?,
                      linkText: String?,
                      pinned: Boolean?,
                      val items: List<ArticleItemUIModel>) : Group("articles", title, description, linkTarget, linkText, pinned)
