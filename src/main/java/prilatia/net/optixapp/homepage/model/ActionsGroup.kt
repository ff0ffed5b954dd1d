/*
 * Group whose items are ActionItem tiles; the six header fields pass unchanged to Group.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class ActionsGroup(
    type: String,
    title: String?,
    description: String?,
    linkTarget: String?,
    linkText: String?,
    pinned: Boolean?,
    @Expose val items: List<ActionItem>
) : Group(type, title, description, linkTarget, linkText, pinned) {
}
