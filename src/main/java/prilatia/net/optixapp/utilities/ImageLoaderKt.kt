/*
 * Extension functions hand views to the application's shared ImageLoader, looking it up from the
 * view's or activity's context on each call. Helpers here also append size parameters to image
 * URLs, and SVGs go through Glide's generated API instead of Picasso.
 */
package prilatia.net.optixapp.utilities

import android.app.Activity
import android.support.annotation.DrawableRes
import android.widget.ImageView
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.utilities.svg.GlideApp

fun Activity.loadVenueLogoImage(imageView: ImageView?) {
    // A null view is ignored, and the loader's true/false result is dropped.
    imageView?.let {
        PrilatiaApplication.instance(this).imageLoader.loadVenueLogo(it)
    }
}

fun ImageView.loadCenterCrop(url: String, width: Int = -1, height: Int = -1, @DrawableRes placeholderResId: Int = -1, @DrawableRes errorResId: Int = -1) {
    // Both sizes must be zero or more to take the resize path; width 200 with height -1 falls back
    // to fit().
    if(width > -1 && height > -1) {
        PrilatiaApplication.instance(this.context).imageLoader.loadCenterCrop(url, this, width, height, placeholderResId, errorResId)
    } else {
        PrilatiaApplication.instance(this.context).imageLoader.loadCenterCrop(url, this, placeholderResId, errorResId)
    }
}

fun ImageView.loadUrlCenterCrop(url: String?, width: Int = -1, height: Int = -1, @DrawableRes placeholderResId: Int = -1, @DrawableRes errorResId: Int = -1) {
    // Empty, "null" or non-http(s) URLs are skipped, leaving the view unchanged.
    if(!url.isNullOrEmpty() && url != "null" && (url.startsWith("http://") || url.startsWith("https://")))
        this.loadCenterCrop(url, width, height, placeholderResId, errorResId)
}

fun ImageView.loadUserAvatar(url: String?, sizeInPx: Int) {
    PrilatiaApplication.instance(this.context).imageLoader.loadUserAvatar(url, this, sizeInPx)
}

fun ImageView.loadAvatar(url: String?, sizeInPx: Int, firstName: String?, lastName: String?, fallback: String = "") {
    PrilatiaApplication.instance(this.context).imageLoader.loadAvatar(url, this, sizeInPx, firstName, lastName, fallback)
}

fun ImageView.loadSquareAvatar(url: String?, sizeInPx: Int, firstName: String?, lastName: String?, fallback: String = "", centerCrop: Boolean = false) {
    PrilatiaApplication.instance(this.context).imageLoader.loadSquareAvatar(url, this, sizeInPx, firstName, lastName, fallback, centerCrop)
}

fun ImageView.loadImage(url: String, @DrawableRes placeholderResId: Int = -1, @DrawableRes errorResId: Int = -1) {
    PrilatiaApplication.instance(this.context).imageLoader.load(url, this, placeholderResId, errorResId)
}

fun String.setWidthToImageUrl(imageWidth: Int): String {
    if (imageWidth != -1)
        // Appends with '&', so the URL must already carry a query string; "a?id=1" with 300
        // becomes "a?id=1&w=300".
        return this + "&w=" + imageWidth
    return this
}

fun String.setWidthAndHeightToImageUrl(imageWidth: Int, imageHeight: Int): String {
    // Only width is checked: (300, -1) yields "&w=300&h=-1".
    if (imageWidth != -1)
        return this + "&w=" + imageWidth + "&h=" + imageHeight
    return this
}

fun ImageView.loadSVG(url: String) {
    GlideApp.with(this.context)
            .load(url)
            .into(this)
}
