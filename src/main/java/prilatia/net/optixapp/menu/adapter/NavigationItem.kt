/*
 * Holds one drawer row: the type, title, icon and profile fields are fixed at construction, while
 * section flags, selection and badge state stay mutable for the adapter to set and read when
 * binding.
 */
package prilatia.net.optixapp.menu.adapter

import android.support.annotation.DrawableRes

/**
 * Constructs each navigation item for the menu
 */

class NavigationItem(
    val type: Int,
    val title: String,
    @DrawableRes val iconRes: Int,
    var isFirstSectionRow: Boolean,
    var isLastSectionRow: Boolean,
    var showSectionBottomBorder: Boolean,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val profileUrl: String = ""
) {
    /**
     * The adapter's setters write these badge fields; the defaults mean no badge is shown.
     */
    var isSelected = false
    var notificationCount = 0
    var warningNotification = false

    companion object {
        const val NAVIGATION_TYPE_MENU_ITEM = 1
        const val NAVIGATION_TYPE_PROFILE_ITEM = 2
        const val NAVIGATION_TYPE_FOOTER_ITEM = 3
        const val NAVIGATION_TYPE_EMPTY_ITEM = 4
    }
}
