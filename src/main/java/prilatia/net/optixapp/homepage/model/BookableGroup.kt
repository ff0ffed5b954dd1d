/*
 * Group whose items are WorkspaceItem entries; the six header fields pass unchanged to Group.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class BookableGroup(
    type: String,
    title: String?,
    description: String?,
    linkTarget: String?,
    linkText: String?,
    pinned: Boolean?,
    @Expose val items: List<WorkspaceItem>
) : Group(type, title, description, linkTarget, linkText, pinned) {
}
