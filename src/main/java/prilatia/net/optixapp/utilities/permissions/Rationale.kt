/*
 * Holds a dialog's title and message and hands them, with the permission and request code, to a
 * caller-supplied action.
 */
package prilatia.net.optixapp.utilities.permissions

class Rationale(private val dialog: Rationale.Dialog, private val action: (permission: String, requestCode: Int, dialog: Rationale.Dialog) -> Unit) {

    class Dialog(val title: String, val message: String)

    fun showRationaleDialog(permission: String, requestCode: Int) {
        action(permission, requestCode, dialog)
    }
}
