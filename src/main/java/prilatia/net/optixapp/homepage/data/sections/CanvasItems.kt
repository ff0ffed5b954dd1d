/*
 * Turns canvas entries into section items holding each canvas URL and skips entries whose canvas
 * is null.
 */
package prilatia.net.optixapp.homepage.data.sections

import prilatia.net.optixapp.HomeScreenQuery.Item4
import prilatia.net.optixapp.homepage.ui.adapters.canvas.CanvasSectionItem

fun List<Item4>.toCanvasItems(): List<CanvasSectionItem> =
    mapNotNull { item ->
        item.canvas()?.let {
            CanvasSectionItem(it.url())
        }
    }
