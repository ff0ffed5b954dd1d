package prilatia.net.optixapp.utilities

import android.app.Activity
import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.IdRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.location.LocationSettingsResponse
import prilatia.net.optixapp.activities.GenericActivity

/*
 * The helpers of Extensions.kt, AndroidExtensionsKt.kt and ImageLoaderKt.kt in the form where the
 * receiver is passed as the first argument. They live in their own file because each compiles to
 * the same JVM method as its extension twin.
 */

/**
 * Rounded to whole pixels, like the Activity, Fragment and View variants.
 */
fun dimen(context: Context, @DimenRes dimenResID: Int): Int = context.resources.getDimensionPixelSize(dimenResID)

fun dpToPx(context: Context, dp: Float): Float = context.dpToPx(dp)

fun emptyAsNull(text: String?): String? = text?.emptyAsNull()

fun findTextView(view: View, @IdRes resId: Int): TextView = view.findTextView(resId)

fun findImageView(view: View, @IdRes resId: Int): ImageView = view.findImageView(resId)

fun getActionBarHeight(context: Context): Int = context.getActionBarHeight()

fun getColorCompat(context: Context, @ColorRes id: Int): Int = context.getColorCompat(id)

/**
 * The screen width in pixels.
 */
fun getScreenWidth(context: Context): Int = AppUtil.getScreenWidth(context)

fun getStartToEndTimeString(context: Context, startTime: Int, endTime: Int): String = context.getStartToEndTimeString(startTime, endTime)

fun handleErrors(activity: GenericActivity, t: Throwable, btn: ApiErrorDialogButton?, fallbackMsg : String = "Oops! The app ran into an unexpected error.") =
        activity.handleErrors(t, btn, fallbackMsg)

fun handleBookingSpecError(activity: GenericActivity, t: Throwable) = activity.handleBookingSpecError(t)

fun isHttpUrl(url: String?): Boolean = url.isHttpUrl()

fun isNotNull(text: String?): Boolean = text.isNotNull()

fun isLocationReady(settings: LocationSettingsResponse): Boolean = settings.isLocationReady()

fun loadAvatar(avatarImageView: ImageView, avatarUrl: String?, avatarSize: Int, firstName: String?, surname: String?, displayName: String = "") =
        avatarImageView.loadAvatar(avatarUrl, avatarSize, firstName, surname, displayName)

fun loadCenterCrop(imageView: ImageView, url: String) = imageView.loadCenterCrop(url)

fun loadVenueLogoImage(activity: Activity, imageView: ImageView?) = activity.loadVenueLogoImage(imageView)

/**
 * Null entries are dropped like blank ones.
 */
fun separate(values: Array<out String?>, separator: String): String? = values.filterNotNull().toTypedArray().separate(separator)

fun trimUnderscore(values: List<String>): List<String> = values.trimUnderscore()
