/*
 * Adds FragmentManager extensions that open each kind of input dialog the same way. One
 * transaction removes any fragment tagged "dialog", adds the step to the back stack and shows the
 * new dialog under that same tag, so a newer call replaces an open one.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.FragmentManager
import android.text.InputType

import prilatia.net.optixapp.dataModels.Rule

/**
 * Unlike createTextInputDialog, this refuses empty input by default. optionSubtitle and fragmentId
 * are passed on as the placeholder and type arguments.
 */
fun FragmentManager.createCustomPropertyTextInputDialog(title: String, subtitle: String, optionSubtitle: String, fragmentId: Int, allowedEmptyField:Boolean = false, usingPlaceHolder:Boolean = false, inputType : Int = InputType.TYPE_CLASS_TEXT, singleLineMode : Boolean, rules:List<Rule>?) {
    val ft = this.beginTransaction()
    val prev = this.findFragmentByTag("dialog")

    if (prev != null) {
        ft.remove(prev)
    }

    ft.addToBackStack(null)

    CustomTextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId, inputType, allowedEmptyField, usingPlaceHolder, singleLineMode, rules).show(ft, "dialog")
}

/**
 * Empty input is allowed by default here, and no rules or single-line option are passed on.
 */
fun FragmentManager.createTextInputDialog(title: String, subtitle: String, optionSubtitle: String, fragmentId: Int, allowedEmptyField:Boolean = true, usingPlaceHolder:Boolean = false, inputType : Int = InputType.TYPE_CLASS_TEXT) {
    val ft = this.beginTransaction()
    val prev = this.findFragmentByTag("dialog")

    if (prev != null) {
        ft.remove(prev)
    }

    ft.addToBackStack(null)

    TextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId, inputType, allowedEmptyField, usingPlaceHolder).show(ft, "dialog")
}

fun FragmentManager.createRadioListDialog(title: String, subtitle: String, values: ArrayList<String>?, index: String?, fragmentId: Int) {
    val ft = this.beginTransaction()
    val prev = this.findFragmentByTag("dialog")

    if (prev != null) {
        ft.remove(prev)
    }

    ft.addToBackStack(null)

    // The index string falls back to 0 when it is null, "null", empty or not a whole number, so
    // "3" selects 3 while "abc" selects 0.
    var selectedIndex = 0

    if(index != null) {
        if (index != "null" && index != "") {
            try {
                selectedIndex = Integer.parseInt(index)

            } catch (e: NumberFormatException) {

            }

        }
    }

    RadioListDialogFragment.newInstance(title, subtitle, values, selectedIndex, fragmentId).show(ft, "dialog")
}

fun FragmentManager.createSelectionListDialog(title: String, subtitle: String, values: ArrayList<String>?, indexes: ArrayList<Int>, fragmentId: Int, allowedEmptyField:Boolean = false) {
    val ft = this.beginTransaction()
    val prev = this.findFragmentByTag("dialog")

    if (prev != null) {
        ft.remove(prev)
    }

    ft.addToBackStack(null)

    SelectionListDialogFragment.newInstance(title, subtitle, values, indexes, fragmentId, allowedEmptyField).show(ft, "dialog")
}
