/*
 * Base homepage group: the exposed header fields that subclasses share, plus the type strings that
 * tell groups apart.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

open class Group(
    @Expose val type: String,
    @Expose val title: String?,
    @Expose val description: String?,
    @Expose val linkTarget: String?,
    @Expose val linkText: String?,
    @Expose val pinned: Boolean?
) {
    companion object {
        const val TYPE_UNKNOWN = "unknown"
        const val TYPE_BOOKING = "bookings"
        const val TYPE_BOOKABLE = "bookable"
        const val TYPE_ACTIONS = "actions"
        const val TYPE_PROFILE_THUMBNAILS = "profile-thumbnail"
        const val TYPE_PROFILE_CARDS = "profile-card"
        const val TYPE_PROFILE_LIST = "profile-list"
        const val TYPE_ARTICLES = "articles"
        const val TYPE_SECTIONS = "section"

        /**
         * Returns a new InvalidGroup on each call; removeInvalidGroupsFromSection filters these
         * out of sections.
         */
        fun invalid(): InvalidGroup {
            return InvalidGroup()
        }
    }

    /**
     * Not exposed; separateSectionIntoGroups stamps one id on all groups lifted out of the same
     * section.
     */
    var sectionGroupIdentifier: String? = null
}
