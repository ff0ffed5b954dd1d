/*
 * Login screens share this way to show the venue logo, either from an ImageView or from its view
 * id; both forms end in loadVenueLogoImage.
 */
package prilatia.net.optixapp.activities.login

import android.support.annotation.IdRes
import android.widget.ImageView
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.loadVenueLogoImage

abstract class LoginBaseActivity: GenericActivity() {

    protected fun loadVenueLogo(imageView: ImageView?) {
        loadVenueLogoImage(this, imageView)
    }

    protected fun loadVenueLogo(@IdRes imageViewRes: Int) {
        loadVenueLogo(findViewById<ImageView>(imageViewRes))
    }
}
