/*
 * Pairs a string resource label with the click handler that a snackbar's action button runs.
 */
package prilatia.net.optixapp.utilities.snackbar

import android.support.annotation.StringRes
import android.view.View

class SnackbarAction(@StringRes val text: Int, val action: (View) -> Unit)
