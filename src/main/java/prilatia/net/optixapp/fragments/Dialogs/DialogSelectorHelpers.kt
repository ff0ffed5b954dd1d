/*
 * Top-level forms of the FragmentManager dialog builders, which take the manager as their first
 * argument. Each one forwards its arguments in the same order and returns the extension's result.
 * Defaults are restated here and apply to calls through these wrappers. In
 * createCustomPropertyTextInputDialog, singleLineMode has no default and comes after parameters
 * that do, so callers that skip defaults must pass it by name.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.FragmentManager
import android.text.InputType

import prilatia.net.optixapp.dataModels.Rule

/*
 * The DialogSelector.kt functions in the form where the FragmentManager is passed as the first
 * argument; in their own file because each compiles to the same JVM method as its extension twin.
 */

fun createCustomPropertyTextInputDialog(fragmentManager: FragmentManager, title: String, subtitle: String, optionSubtitle: String, fragmentId: Int, allowedEmptyField:Boolean = false, forceHideValue:Boolean = false, type : Int = InputType.TYPE_CLASS_TEXT, singleLineMode : Boolean, rules:List<Rule>?) =
        fragmentManager.createCustomPropertyTextInputDialog(title, subtitle, optionSubtitle, fragmentId, allowedEmptyField, forceHideValue, type, singleLineMode, rules)

/**
 * Unlike the other wrappers, this one lets an empty field through by default, since
 * allowedEmptyField is true.
 */
fun createTextInputDialog(fragmentManager: FragmentManager, title: String, subtitle: String, optionSubtitle: String, fragmentId: Int, allowedEmptyField:Boolean = true, usingPlaceHolder:Boolean = false, inputType : Int = InputType.TYPE_CLASS_TEXT) =
        fragmentManager.createTextInputDialog(title, subtitle, optionSubtitle, fragmentId, allowedEmptyField, usingPlaceHolder, inputType)

fun createRadioListDialog(fragmentManager: FragmentManager, title: String, subtitle: String, values: ArrayList<String>?, index: String?, fragmentId: Int) =
        fragmentManager.createRadioListDialog(title, subtitle, values, index, fragmentId)

/**
 * indexes must be non-null while values may be null; both are passed on unchanged.
 */
fun createSelectionListDialog(fragmentManager: FragmentManager, title: String, subtitle: String, values: ArrayList<String>?, indexes: ArrayList<Int>, fragmentId: Int, allowedEmptyField:Boolean = false) =
        fragmentManager.createSelectionListDialog(title, subtitle, values, indexes, fragmentId, allowedEmptyField)
