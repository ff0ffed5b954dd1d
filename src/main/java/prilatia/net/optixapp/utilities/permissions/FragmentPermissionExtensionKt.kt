/*
 * Checks one runtime permission from a Fragment and requests it when needed, reporting back
 * through the fragment's own onRequestPermissionsResult. Nothing happens if the fragment has no
 * activity, and an already granted permission returns with no callback.
 */
@file:JvmName("FragmentPermissionExtensionKt")

package prilatia.net.optixapp.utilities.permissions

import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

@JvmOverloads
fun Fragment.checkPermission(permission: String, requestCode: Int, rationale: Rationale? = null) {
    activity?.also {
        when {
            // Before Marshmallow there is no runtime prompt, so the install-time check is fed
            // straight to the result handler.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                val result = it.packageManager.checkPermission(permission, it.packageName)
                onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(result))
            }
            ContextCompat.checkSelfPermission(it, permission) == PackageManager.PERMISSION_GRANTED -> {
                // permission already granted
                return
            }
            ActivityCompat.shouldShowRequestPermissionRationale(it, permission) -> {
                // Without a Rationale the request goes out directly.
                rationale?.showRationaleDialog(permission, requestCode) ?:
                        requestPermissions(arrayOf(permission), requestCode)
            }
            else -> {
                requestPermissions(arrayOf(permission), requestCode)
            }
        }
    }
}
