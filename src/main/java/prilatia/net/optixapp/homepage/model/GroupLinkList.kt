/*
 * Gathers the link target path strings for homepage groups and actions in one companion object,
 * sorted by area under the comments below.
 */
package prilatia.net.optixapp.homepage.model

class GroupLinkList {
    companion object {
        // Chat
        const val GROUP_LINK_CHAT_CREATE = "messages/create"
        /**
         * GROUP_LINK_CHAT_CREATE starts with this value, so a prefix test would match both
         * constants.
         */
        const val GROUP_LINK_CHAT_MESSAGE = "messages"

        // Book
        const val GROUP_LINK_BOOK_ROOM = "bookings/create/room"
        const val GROUP_LINK_BOOK_DESK = "bookings/create/desk"
        const val GROUP_LINK_BOOK_MEETING = "bookings/create/meeting"

        // User
        const val GROUP_LINK_USER_DIRECTORY = "community/directory"
        /**
         * GROUP_LINK_USER_DIRECTORY is a prefix of this path.
         */
        const val GROUP_LINK_TEAM_DIRECTORY = "community/directory/teams"
        const val GROUP_LINK_USER_PROFILE = "user/profile"
        const val GROUP_LINK_USER_SETTING = "user/edit"
        const val GROUP_LINK_CREATE_REPORT = "issues/create"
        const val GROUP_LINK_WIFI_CONNECT = "wifi/connect"
        const val GROUP_LINK_CHECK_IN = "check-ins/create"
        const val GROUP_LINK_USER_PAYMENT_METHOD = "user/payment-methods"
        const val GROUP_LINK_USER_INVOICE = "invoices"

        const val GROUP_LINK_TEAM_LIST = "teams"

        // My booking
        const val GROUP_LINK_DESK_PAST = "bookings/desk/past"
        const val GROUP_LINK_DESK_FUTURE = "bookings/desk/future"
        const val GROUP_LINK_BOOK_PAST = "bookings/room/past"
        const val GROUP_LINK_BOOK_FUTURE = "bookings/room/future"

        //Venue
        const val GROUP_LINK_VENUE_PROFILE = "venue/profile"
        /**
         * A single segment, like GROUP_LINK_TEAM_LIST and GROUP_LINK_USER_INVOICE.
         */
        const val GROUP_LINK_USER_PLAN = "plans"
    }
}
