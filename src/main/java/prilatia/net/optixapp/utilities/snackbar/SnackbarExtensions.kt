/*
 * Adds a fragment helper that builds and shows a snackbar, optionally with one action button taken
 * from a SnackbarAction.
 */
package prilatia.net.optixapp.utilities.snackbar

import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.View

fun Fragment.showSnackbar(@StringRes text: Int,
                          action: SnackbarAction? = null,
                          duration: Int = Snackbar.LENGTH_INDEFINITE,
                          containerView: View? = view) {
    // With a null container, such as a fragment whose view is null, nothing is built or shown.
    containerView?.let {
        val snackbar = Snackbar.make(it, getString(text), duration)
        action?.let { snackbar.setAction(it.text, it.action) }
        snackbar
    }?.show()
}
