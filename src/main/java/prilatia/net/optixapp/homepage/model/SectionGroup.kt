/*
 * Group that nests other groups, passing empty link target and text; groups is reassignable so it
 * can be filtered.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class SectionGroup(
    type: String,
    title: String?,
    description: String?,
    pinned: Boolean?,
    groups: List<Group>
) : Group(type, title, description, "", "", pinned) {

    @Expose
    var groups: List<Group> = groups
}
