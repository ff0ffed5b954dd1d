/*
 * Profile entry carrying a Member or an Organization, told apart by the type values member and
 * organization.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.teams.model.Organization

class ProfileItem(
    @Expose val type: String,
    @Expose val member: Member?,
    @Expose val organization: Organization?,
    @Expose val labelText: String?
) : GroupItem() {

    companion object {
        const val TYPE_MEMBER = "member"
        const val TYPE_ORGANIZATION = "organization"
    }

    /**
     * Not exposed; starts false and is set after construction.
     */
    var showBottomMenu: Boolean = false
}
