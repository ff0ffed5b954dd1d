/*
 * Date separator item whose time, in seconds, is turned into a label relative to now.
 */
package prilatia.net.optixapp.feed.model

import android.content.Context

import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource

class DateFeedItem(var time: Long) : FeedItem() {

    /**
     * A time of -1 marks a separator that shows nothing.
     */
    fun isInvisibleFeed(): Boolean {
        return time == -1L
    }

    fun getDateDifference(context: Context): String {
        if (isInvisibleFeed()) {
            return ""
        }
        // Milliseconds divided by 1000 to match the seconds held in time.
        val now = TimeSource().currentTimeMillis() / 1000
        val daysDiff = AppUtil.daysBetweenDates(context, now.toInt(), time.toInt())
        var dateDifference = ""
        // A daysDiff of 0 gives "Today" and 1 gives "Yesterday"; a negative value matches no
        // branch and returns an empty string.
        if (daysDiff == 0) {
            dateDifference = "Today"
        } else if (daysDiff == 1) {
            dateDifference = "Yesterday"
        } else if (daysDiff > 1){
            dateDifference = AppUtil.dateStringMMMD_YYYY(context, time.toInt())
        }
        return dateDifference
    }
}
