/*
 * Turns the home-screen action items into UI models for the actions section. Check-in becomes a
 * fixed model, and the three booking types get a title and icons from the maps below. Canvas
 * actions are kept only when their link matches one of the given app canvases, using the link
 * parser. Unknown types, and canvas links with no match, are dropped.
 */
package prilatia.net.optixapp.homepage.data.sections

import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.HomeScreenQuery
import prilatia.net.optixapp.R
import prilatia.net.optixapp.canvas.data.Canvas
import prilatia.net.optixapp.canvas.data.androidClientIdAndIdentificationParser
import prilatia.net.optixapp.canvas.data.findAppCanvas
import prilatia.net.optixapp.homepage.ui.adapters.action.ActionItemUIModel
import prilatia.net.optixapp.type.ContentGroupItemActionTypes
import prilatia.net.optixapp.utilities.asHttpUrl

/**
 * Small and large icons for the booking types; a type missing from a map gets 0 as its icon.
 */
private val iconsMap = mapOf(
    ContentGroupItemActionTypes.BOOK_ROOM to R.drawable.ic_rooms,
    ContentGroupItemActionTypes.BOOK_DESK to R.drawable.ic_desks,
    ContentGroupItemActionTypes.BOOK_MEETING to R.drawable.ic_home_meeting
)

private val largeIconsMap = mapOf(
    ContentGroupItemActionTypes.BOOK_ROOM to R.drawable.ic_rooms_large,
    ContentGroupItemActionTypes.BOOK_DESK to R.drawable.ic_desks_large,
    ContentGroupItemActionTypes.BOOK_MEETING to R.drawable.ic_meeting_large
)

/**
 * The default link parser can be swapped for another function with the same signature.
 */
fun List<HomeScreenQuery.Item>.toActionsList(
    canvases: List<CanvasInfoQuery.AppCanvase>,
    linkParser: (String) -> Pair<String, String>? = String::androidClientIdAndIdentificationParser
): List<ActionItemUIModel> = mapNotNull { action ->
    when (action.type()) {
        ContentGroupItemActionTypes.CHECK_IN -> ActionItemUIModel.CheckIn()
        ContentGroupItemActionTypes.BOOK_ROOM,
        ContentGroupItemActionTypes.BOOK_DESK,
        ContentGroupItemActionTypes.BOOK_MEETING -> ActionItemUIModel.Action(
            title = action.title() ?: "",
            linkTarget = action.link_target(),
            icon = iconsMap[action.type()] ?: 0,
            iconLarge = largeIconsMap[action.type()] ?: 0
        )
        ContentGroupItemActionTypes.CANVAS -> {
            // A null link target is passed on as an empty string, not skipped.
            val url = action.link_target() ?: ""
            val canvase = canvases.findAppCanvas(url, linkParser)
            // With no matching canvas the item becomes null, and mapNotNull leaves it out.
            if (canvase != null) {
                ActionItemUIModel.CanvasAction(
                    Canvas(
                        url = canvase.url(),
                        title = canvase.title()
                    ),
                    image = action.image().asHttpUrl()
                )
            } else null
        }
        // Unrecognised action types are left out of the list.
        ContentGroupItemActionTypes.`$UNKNOWN` -> null
    }
}
