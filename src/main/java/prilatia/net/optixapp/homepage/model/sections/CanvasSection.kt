/*
 * Homepage group of canvas section items with an Int height stored beside them. The title,
 * description, link target, link text and pinned values go to Group unchanged.
 */
package prilatia.net.optixapp.homepage.model.sections

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.ui.adapters.canvas.CanvasSectionItem

class CanvasSection(title: String?,
                    description: String?,
                    linkTarget: String?,
                    linkText: String?,
                    pinned: Boolean?,
                    val height : Int,
                    val items : List<CanvasSectionItem>) : Group("", title, description, linkTarget, linkText, pinned)
