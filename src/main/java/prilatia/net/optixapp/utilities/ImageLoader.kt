/*
 * Loads images into views through one Picasso instance, which the constructor also installs as
 * Picasso's global singleton. Venue logos come from a local file named by the venue manager, with
 * a bundled drawable as fallback. URL loads take optional placeholder and error drawables, where
 * -1 means none. Avatar methods either draw a generated initial bitmap when the default photo is
 * in use or fetch an http(s) URL, and skip any other URL silently.
 */
package prilatia.net.optixapp.utilities

import android.graphics.Bitmap
import android.net.Uri
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File
import java.io.IOException
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.venue.VenueManager

class ImageLoader(private val picasso: Picasso, private val app: PrilatiaApplication, private val venueManager: VenueManager, private val authManager: AuthManager) {

    /**
     * Picasso accepts a singleton only once, so building a second ImageLoader in the same process
     * throws.
     */
    init {
        Picasso.setSingletonInstance(picasso)
    }

    /**
     * Returns true when the fallback drawable was set right away, and false when an asynchronous
     * Picasso load was started, which can still end on that fallback through error().
     */
    fun loadVenueLogo(imageView: ImageView) : Boolean {
        val uri = venueManager.getVenueLogoImageDirectoryUri()

        return when {
            // Uri.EMPTY means the venue manager has no stored logo.
            uri == Uri.EMPTY -> {
                imageView.setImageResource(R.drawable.logo_dark)
                true
            }
            else -> try {
                val file = File(uri.path)
                if(!file.exists()) {
                    imageView.setImageResource(R.drawable.logo_dark)
                    true
                } else {
                    picasso.load(file)
                            .noFade()
                            .error(R.drawable.logo_dark)
                            .into(imageView)
                    false
                }
            } catch(ex: IOException) {
                imageView.setImageResource(R.drawable.logo_dark)
                true
            }
        }
    }

    /**
     * A resource id of -1 skips that option, so placeholder and error drawables are applied only
     * when real ids are passed.
     */
    fun load(url: String, target: ImageView, @DrawableRes placeholderResId: Int = -1, @DrawableRes errorResId: Int = -1) {
        picasso.load(url).apply {
            if(placeholderResId != -1) this.placeholder(placeholderResId)
            if(errorResId != -1) this.error(errorResId)
        }.into(target)
    }

    fun loadCenterCrop(url: String, target: ImageView, @DrawableRes placeholderResId: Int = -1, @DrawableRes errorResId: Int = -1) {
        picasso.load(url).apply {
            if(placeholderResId != -1) this.placeholder(placeholderResId)
            if(errorResId != -1) this.error(errorResId)
            // fit() waits until the view is measured and resizes to its bounds, which centerCrop
            // needs in order to know the crop size.
            this.fit()
            this.centerCrop()
        }.into(target)
    }

    fun loadCenterCrop(url: String, target: ImageView, width: Int, height: Int, @DrawableRes placeholderResId: Int = -1, @DrawableRes errorResId: Int = -1) {
        picasso.load(url).apply {
            if(placeholderResId != -1) this.placeholder(placeholderResId)
            if(errorResId != -1) this.error(errorResId)
            // An explicit pixel size lets the crop run without waiting for layout.
            this.resize(width, height)
            this.centerCrop()
        }.into(target)
    }

    /**
     * Fetches synchronously and blocks the calling thread until the bitmap or an IOException
     * arrives.
     */
    @Throws(IOException::class)
    fun getImage(url: String): Bitmap = picasso.load(url).get()

    fun loadUserAvatar(url: String?, target: ImageView, sizeInPx: Int) {
        // Initials come from the signed-in user, not from whoever owns the URL; with no user, only
        // the URL load can happen and no initial is drawn.
        val currentUser = authManager.authUser()

        if(currentUser == null) {
            // Loads only non-empty http or https URLs that are not the literal string "null";
            // anything else leaves the view's current image untouched.
            if(!(url.isNullOrEmpty() || url == "null" || (!url.startsWith("http://") && !url.startsWith("https://"))))
                loadCenterCrop(url!!, target)
        } else {
            loadAvatar(url, target, sizeInPx, currentUser.firstname, currentUser.lastname, currentUser.email)
        }
    }

    fun loadAvatar(url: String?, target: ImageView, sizeInPx: Int, firstName: String?, lastName: String?, fallback: String = "") {
        when {
            User.isUsingDefaultPhoto(url) -> {
                val initial = User.getInitial(firstName, lastName, fallback)
                // The initial bitmap is drawn locally at sizeInPx, so default photos cause no
                // network request.
                target.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(app, initial, sizeInPx, 14, R.color.white, R.color.black_secondary_solid))
            }
            else -> {
                if(!(url.isNullOrEmpty() || url == "null" || (!url.startsWith("http://") && !url.startsWith("https://"))))
                    // The same avatar drawable serves as both placeholder and error image.
                    loadCenterCrop(url!!, target, R.drawable.avatar_placeholder, R.drawable.avatar_placeholder)
            }
        }
    }

    fun loadSquareAvatar(url: String?, target: ImageView, sizeInPx: Int, firstName: String?, lastName: String?, fallback: String = "", centerCrop: Boolean = false) {
        when {
            User.isUsingDefaultPhoto(url) -> {
                val initial = User.getInitial(firstName, lastName, fallback)
                target.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(app, initial, sizeInPx, 14, R.color.white, R.color.black_secondary_solid))
            }
            else -> {
                if(!(url.isNullOrEmpty() || url == "null" || (!url.startsWith("http://") && !url.startsWith("https://")))) {
                    // Unlike loadAvatar, no placeholder is set here, and cropping is optional.
                    if(centerCrop) {
                        loadCenterCrop(url!!, target)
                    } else {
                        load(url!!, target)
                    }
                }
            }
        }
    }
}
