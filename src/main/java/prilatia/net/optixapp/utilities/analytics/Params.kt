/*
 * Parameter keys used in trackEvent maps. Each key becomes both a Firebase bundle key and an
 * Answers attribute name.
 */
package prilatia.net.optixapp.utilities.analytics

class Params {
  companion object {
    const val FEED_ITEM_TYPE: String = "feed_item_type"

    const val SPACE_TYPE: String = "space_type"

    const val REPORTED_ISSUE_ITEM_ID: String = "reported_issue_item_id"
    const val REPORTED_ISSUE_TYPE: String = "report_issue_type"
  }
}
