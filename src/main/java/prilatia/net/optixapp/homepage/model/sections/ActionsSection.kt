/*
 * Homepage group of action item UI models. It passes the fixed key "actions" as Group's first
 * argument, and the title, description, link and pinned values unchanged.
 */
package prilatia.net.optixapp.homepage.model.sections

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.ui.adapters.action.ActionItemUIModel

class ActionsSection(title: String?,
                     description: String?,
                     linkTarget: String?,
                     linkText: String?,
                     pinned: Boolean?,
                     val items: List<ActionItemUIModel>) : Group("actions", title, description, linkTarget, linkText, pinned)
