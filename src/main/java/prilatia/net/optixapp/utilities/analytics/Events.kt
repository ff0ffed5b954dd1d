/*
 * Event names passed as the name argument of Analytics.trackEvent, so each string appears
 * unchanged in both Answers and Firebase. Firebase restricts event names in length and characters,
 * so new names should keep the lowercase underscore style.
 */
package prilatia.net.optixapp.utilities.analytics

class Events {
  companion object {
    const val FEED_ITEM_CLICKED: String = "feed_item_clicked"
    const val FEED_ITEM_LIKED: String = "feed_item_liked"
    const val FEED_DETAIL_OPENED: String = "feed_item_detail_opened"
    const val FEED_ITEM_POST_CREATED: String = "feed_item_post_created"
    const val FEED_ITEM_COMMENT_CREATED: String = "feed_item_comment_created"
    const val FEED_ITEM_COMMENT_DELETED: String = "feed_item_comment_deleted"
    const val FEED_ITEM_DELETED: String = "feed_item_deleted"
    const val FEED_ITEM_USER_CLICKED: String = "feed_item_user_clicked"

    /**
     * The constant name and its value differ: callers use BOOKED_SPACE, while reports show
     * book_space.
     */
    const val BOOKED_SPACE: String = "book_space"
    const val SCHEDULE_MEETING: String = "schedule_meeting"
    const val CHECK_IN: String = "check_in"
    const val CANCEL_CHECK_IN: String = "cancel_check_in"

    const val SEND_MESSAGE: String = "send_message"

    const val REPORT_ISSUE: String = "report_issue"

    const val PAY_INVOICE: String = "pay_invoice"

    const val SWITCH_VENUE_LOCATION: String = "switch_venue_location"
  }
}
