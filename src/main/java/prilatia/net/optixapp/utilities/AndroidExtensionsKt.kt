/*
 * Kotlin extension helpers for Android views, contexts, fragments, bundles and animators, grouped
 * under the JVM class name AndroidExtensionsKt for Java callers. They cover unit conversion,
 * resource lookup, lazy view binding, argument extraction that reports failures through
 * invalidArg, fade animations and error dialogs built with ApiErrorDialogUtil.
 */
@file:JvmName("AndroidExtensionsKt")

package prilatia.net.optixapp.utilities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException

import timber.log.Timber

/**
 * The Activity and Fragment variants return AppUtil.dpToPixel's type unchanged, while the Context
 * and View variants convert it to Float.
 */
fun Activity.dpToPx(dp: Float) = AppUtil.dpToPixel(dp)

fun Fragment.dpToPx(dp: Float) = AppUtil.dpToPixel(dp)

fun Context.dpToPx(dp: Float) = AppUtil.dpToPixel(dp).toFloat()

fun View.dpToPx(dp: Float) = AppUtil.dpToPixel(dp).toFloat()

/**
 * The result uses the display's scaled density, so it follows the user's font size setting.
 */
fun Context.spToPx(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

fun Fragment.dimen(@DimenRes dimenResID: Int) = resources.getDimensionPixelSize(dimenResID)

fun View.dimen(@DimenRes dimenResID: Int) = resources.getDimensionPixelSize(dimenResID)

fun View.findTextView(@IdRes resId: Int): TextView = findViewById<TextView>(resId)!!

fun View.findImageView(@IdRes resId: Int): ImageView = findViewById<ImageView>(resId)!!

fun elevateViews(elevation: Float, vararg views: View) = views.forEach { v -> ViewCompat.setElevation(v, elevation) }

fun Context.dimen(@DimenRes dimenResID: Int) = resources.getDimension(dimenResID)

/**
 * Returns the theme's actionBarSize in pixels, or -1 when the attribute is not set. The recycle
 * call releases the TypedArray and must come after the read.
 */
fun Context.getActionBarHeight(): Int {
    val tv = obtainStyledAttributes(intArrayOf(R.attr.actionBarSize))
    val actionBarHeight = tv.getDimensionPixelSize(0, -1)
    tv.recycle()
    return actionBarHeight
}

fun Context.getColorCompat(@ColorRes id: Int) = ContextCompat.getColor(this, id)

fun View.isVisible(): Boolean = this.visibility == View.VISIBLE

inline fun Animator.withStartAction(crossinline func: () -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) = func()
    })
}

inline fun Animator.withEndAction(crossinline func: () -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = func()
    })
}

/**
 * The view is made visible at zero alpha first, so the fade always starts from transparent.
 */
fun View.fadeInAnim(duration: Long = 100): ViewPropertyAnimator {
    visibility = View.VISIBLE
    alpha = 0f
    return animate().alpha(1f).setDuration(duration).setInterpolator( FastOutSlowInInterpolator())
}

/**
 * The end action sets INVISIBLE rather than GONE, so the view keeps its layout space after it
 * fades out.
 */
fun View.fadeOutAnim(duration: Long = 100): ViewPropertyAnimator {
    alpha = 1f
    return animate().apply {
        alpha(0f)
        withEndAction { visibility = View.INVISIBLE }
        setDuration(duration)
        setInterpolator( FastOutSlowInInterpolator())
    }
}

/**
 * The lookup waits until first access, so the view must already be inflated by then, and a missing
 * id throws on the !! assertion. NONE skips synchronisation, so access the value from only one
 * thread.
 */
fun <T : View> View.bind(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }

fun <T : View> Activity.bind(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }

/**
 * A null bundle and a missing key both give the fallback.
 */
fun Bundle?.getIntOr(key: String, fallback: Int): Int = if (this == null) fallback else if (containsKey(key)) this.getInt(key) else fallback

/**
 * This uses -1 to mark a missing value, so a stored value of -1 is also passed to invalidArg.
 */
fun Bundle?.getIntOrThrow(key: String, error: String = "You must pass $key as a integer argument.") = getIntOr(key, -1).also { id -> if (id == -1) invalidArg(error) }

fun <T : Parcelable> Bundle?.getParcelableOr(key: String, fallback: T? = null): T? = if (this == null) fallback else if (containsKey(key)) this.getParcelable<T>(key) else fallback

fun <T : Parcelable> Bundle?.getParcelableOrThrow(key: String, error: String = "You must pass $key as a argument."): T = getParcelableOr<T>(key).also { t -> if (t == null) invalidArg(error) } as T

/**
 * A null intent goes straight to invalidArg. Null extras fall through to the Bundle? overload,
 * which also reaches invalidArg because the lookup returns null.
 */
fun <T : Parcelable> Intent?.getParcelableOrThrow(key: String, error: String = "You must pass $key as a argument."): T = if (this == null) invalidArg(error) else this.extras.getParcelableOrThrow(key, error)

/**
 * A VolleyNetworkException supplies its own code, message and detail. Any other throwable gets
 * code 999, with fallbackMsg as the detail.
 */
fun GenericActivity.handleErrors(t: Throwable, btn: ApiErrorDialogButton?, fallbackMsg : String = "Oops! The app ran into an unexpected error."){
    if (t is VolleyNetworkException) {
        ApiErrorDialogUtil(this, t.code, t.errorMessage, t.detail, null, btn)
    } else {
        ApiErrorDialogUtil(this, 999, "Unknown error", fallbackMsg, null, btn)
    }
}

/**
 * The dialog's single button navigates back to home and clears the back stack above it.
 */
fun GenericActivity.handleBookingSpecError(t: Throwable) {
    Timber.e(t, "Booking session expired")
    forceActivityResume()
    val btn = ApiErrorDialogButton(getString(R.string.apiError_OK)) {
        OptixNavUtils.navigateBackToHomeAndClearTop(this)
    }
    ApiErrorDialogUtil(this, 999,
                getString(R.string.bookincPlanner_spec_expired_title),
                getString(R.string.bookincPlanner_spec_expired_description),"",  btn)
}

/**
 * Detaches the listener while setting the state so the change does not trigger it, then attaches
 * listener. Any listener that was set before is replaced.
 */
fun CheckBox.checkSilent(listener: CompoundButton.OnCheckedChangeListener, checked: Boolean) {
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(listener)
}

fun Fragment.showApplicationDetailsSettings(){
    val intent = Intent()
    with(intent){
        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        data = Uri.fromParts("package", "prilatia.net.optixapp.workup", null)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    startActivity(intent)
}
