package prilatia.net.optixapp.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.support.annotation.DimenRes
import android.support.annotation.StringRes
import android.util.DisplayMetrics
import android.widget.TextView
import com.google.android.gms.location.LocationSettingsResponse

const val NO_VALUE = -1

/**
 * Removes entries with a null value.
 */
@Suppress("UNCHECKED_CAST")
fun <T, V> Map<T, V?>.filterNonNulls(): Map<T, V> = filterValues { it != null } as Map<T, V>

/**
 * The value type is non-null String here, so this keeps only entries whose value holds at least
 * one non-whitespace character; a map of "a" to " " becomes empty.
 */
fun <T> Map<T, String>.filterEmptyOrBlank(): Map<T, String> {
        return filter { !it.value.isNullOrBlank() }
}

/**
 * A null second element leaves the map untouched, so an existing entry under that key keeps its
 * old value rather than being removed.
 */
inline fun HashMap<String, String>.putIfNotNull(pair: Pair<String, String?>) {
        if (pair.second != null) put(pair.first, pair.second!!)
}

/**
 * Invalid value exception with a message.
 */
fun failNoValue(text: String = "Value must not be empty"): Nothing {
        throw IllegalArgumentException(text)
}

/**
 * Inside, edit() resolves to the SharedPreferences member, not this extension, so there is no
 * recursion. All changes made in func are applied together by a single apply() call after func
 * returns.
 */
inline fun SharedPreferences.edit(func: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        editor.func()
        editor.apply()
}

/**
 * Returning the editor lets these setters be chained inside an edit block.
 */
inline fun SharedPreferences.Editor.setString(pair: Pair<String, String>): SharedPreferences.Editor {
        return putString(pair.first, pair.second)
}

inline fun SharedPreferences.Editor.setInt(pair: Pair<String, Int>): SharedPreferences.Editor {
        return putInt(pair.first, pair.second)
}

inline fun SharedPreferences.Editor.setBoolean(pair: Pair<String, Boolean>): SharedPreferences.Editor {
        return putBoolean(pair.first, pair.second)
}

inline fun String?.isHttpUrl(): Boolean {
        if (this.isNullOrEmpty() || this == "null") return false
        return this?.startsWith("http://") == true || this?.startsWith("https://") == true
}

/**
 * True when the string is neither null, empty nor the literal "null".
 */
fun String?.isNotNull() = !this.isNullOrEmpty() && this != "null"

/**
 * Runs the same checks as isHttpUrl and calls func, with the string as receiver, only when they
 * pass.
 */
inline fun String?.ifHttpUrl(func: String.() -> Unit) {
        if (this.isNullOrEmpty() || this == "null") return
        if (this != null && (startsWith("http://") || startsWith("https://")))
                func(this)
}

inline fun String?.asHttpUrl() = if (!this.isHttpUrl()) null else this

/**
 * Only the exact empty string maps to null; " " is returned unchanged.
 */
inline fun String.emptyAsNull(): String? {
        return if (this == "") null
        else this
}

fun Int?.toStringNullable(): String? = if (this != null) toString() else null

/**
 * Blank items are dropped but the others are not trimmed: ["a", " ", "b"] with ", " gives "a, b".
 * An empty array, or one with only blank items, gives null.
 */
fun Array<String>.separate(separator: String): String? {
        return listOf(*this).filter { it.isNotBlank() }.let { if (it.isEmpty()) null else it.joinToString(separator = separator) }
}

val Activity.screenWidth: Int
        get() {
                // A fresh DisplayMetrics is filled on every read, so the value follows the current
                // display state.
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                return displayMetrics.widthPixels
        }

val Activity.screenHeight: Int
        get() {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                return displayMetrics.heightPixels
        }

/**
 * getDimensionPixelSize rounds the dimension to whole pixels.
 */
fun Activity.dimen(@DimenRes dimenResID: Int): Int = resources.getDimensionPixelSize(dimenResID)

fun TextView.setText(text: String?, fallback: String) {
        // A blank but non-empty text such as " " is shown as-is rather than replaced.
        if (text.isNullOrEmpty()) this.text = fallback else this.text = text
}

fun TextView.setText(text: String?, @StringRes fallback: Int) {
        // Here the fallback is a string resource id, resolved by the TextView's own setText(Int).
        if (text.isNullOrEmpty()) setText(fallback) else this.text = text
}

fun LocationSettingsResponse.isLocationReady(): Boolean
        {
                // Location counts as ready only when it is both present and usable.
                return locationSettingsStates.run {
                        isLocationPresent && isLocationUsable
                }
        }

/**
 * Unsupported exception with a message.
 */
fun notSupported(text: String = "Operation is not supported."): Nothing {
        throw UnsupportedOperationException(text)
}

/**
 * Security exception with message.
 */
fun securityException(text: String = "Operation not permitted."): Nothing {
        throw SecurityException(text)
}

/**
 * IllegalState exception with message.
 */
fun illegalState(text: String = "Operation not permitted."): Nothing {
        throw IllegalStateException(text)
}

fun Context.getStartToEndTimeString(startTime: Int, endTime: Int): String {
    // Each time goes through AppUtil.getDayMinutes and then AppUtil.timeString, and the two
    // results are joined with " - ".
    return AppUtil.timeString(this, AppUtil.getDayMinutes(this, startTime)) + " - " +
            AppUtil.timeString(this, AppUtil.getDayMinutes(this, endTime))
}

fun invalidArg(message: String = "Invalid argument"): Nothing {
        throw IllegalArgumentException(message)
}

fun unsupported(message: String = "Unsupported operation"): Nothing {
        throw UnsupportedOperationException(message)
}

fun List<String>.trimUnderscore() = map {
        it.trimUnderscore()
}

/**
 * This replaces every underscore with a space rather than removing it, so "DAY_OF_WEEK" becomes
 * "DAY OF WEEK".
 */
fun String.trimUnderscore(): String {
        return replace("_", " ")
}

fun Float?.orZero(): Float = this ?: 0f
