/*
 * Holds one action tile of a homepage actions group with its Gson-exposed payload fields; checkIn
 * has no @Expose, so a Gson set to exposed fields only skips it, and it is assigned after
 * construction.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose
import prilatia.net.optixapp.user.model.CheckIn

class ActionItem(
    @Expose val type: String,
    @Expose val title: String,
    @Expose val description: String?,
    @Expose val image: String?,
    @Expose val linkTarget: String?
) : GroupItem() {

    companion object {
        const val TYPE_BOOK_DESK = "book-desk"
        const val TYPE_BOOK_ROOM = "book-room"
        const val TYPE_BOOK_MEETING = "book-meeting"
        const val TYPE_CALL_TO_ACTION = "call-to-action"
        const val TYPE_CHECK_IN = "check-in"
        const val TYPE_BLANK = "blank"

        /**
         * Placeholder tile with empty title and description and no image or link.
         */
        fun blank(): ActionItem {
            return ActionItem(TYPE_BLANK, "", "", null, null)
        }
    }

    var checkIn: CheckIn? = null
}
