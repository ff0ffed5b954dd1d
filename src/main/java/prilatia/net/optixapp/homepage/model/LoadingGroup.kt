/*
 * Placeholder group with empty header fields and pinned false, holding reassignable LoadingItem
 * entries.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class LoadingGroup(items: List<LoadingItem>) : Group(
    type = "",
    title = "",
    description = "",
    linkTarget = "",
    linkText = "",
    pinned = false
) {
    @Expose
    var items: List<LoadingItem> = items
}
