/*
 * Holds a canvas URL with an optional title, and declares type-name constants that are private to
 * this file.
 */
package prilatia.net.optixapp.canvas.data

data class Canvas(
        val url: String,
        val title: String?
)

private const val MOBILE_HOME_PRIMARY_TYPE = "MOBILE_HOME_PRIMARY"
private const val MOBILE_HOME_SECTION_ITEM_TYPE = "MOBILE_HOME_SECTION_ITEM"
private const val MOBILE_MODAL_TYPE = "MOBILE_MODAL"
private const val MOBILE_MORE_SCREEN_TYPE = "MOBILE_MORE_SCREEN"
private const val MOBILE_BOOKING_ACTIVE_TRAY_TYPE = "MOBILE_BOOKING_ACTIVE_TRAY"
