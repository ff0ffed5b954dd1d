/*
 * Builds a date picker dialog that keeps a label and an id next to the usual date callback. When
 * the label has text, it replaces the standard title with a styled TextView that shows the label.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.DatePickerDialog
import android.content.Context
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

class CustomDatePickerDialog(
        context: Context,
        callBack: DatePickerDialog.OnDateSetListener,
        @StyleRes themeResId: Int,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int,
        label: String,
        dialogId: Int = -1) : DatePickerDialog(context, themeResId, callBack, year, monthOfYear, dayOfMonth) {

    var label: String
        internal set
    var dialogId = dialogId
        internal set

    init {

        this.label = label

        // An empty label leaves the dialog's default title as it is. The custom title gets 24dp
        // padding on the left and top, 12dp at the bottom and none on the right.
        if (label.isNotEmpty()) {
            val title = TextView(context)
            title.text = label
            title.textSize = 16f
            title.setPadding(AppUtil.dpToPixel(24f), AppUtil.dpToPixel(24f), 0, AppUtil.dpToPixel(12f))
            title.setTextColor(ContextCompat.getColor(context, R.color.white))
            title.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setCustomTitle(title)
        }
    }
}
