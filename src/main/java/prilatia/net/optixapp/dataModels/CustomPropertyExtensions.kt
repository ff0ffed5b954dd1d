/*
 * Helpers for custom-property dialogs: one checks input text against a list of rules, and the
 * other finds the property a dialog belongs to. @file:JvmName fixes the Java class name of these
 * top-level functions as CustomPropertyKt.
 */
@file:JvmName("CustomPropertyKt")

package prilatia.net.optixapp.dataModels

import android.app.DialogFragment
import android.content.Context

import prilatia.net.optixapp.R
import prilatia.net.optixapp.fragments.Dialogs.RadioListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.SelectionListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment

/**
 * Returns "ok" or an error message, and only a maxlength rule is checked. A non-numeric maxlength
 * value ends the check with "ok" and skips any later rules. Example: maxlength 5 with the text
 * "abcdef" gives the length error, or the fallback text when the context is null.
 */
fun List<Rule>.checkTextLength(context: Context?, text: String): String {
    forEach {
        when (it.key) {
            "maxlength" -> try {
                if (text.length > it.value.toInt()) {
                    return context?.getString(R.string.TextInputDialog_text_length_error) ?: "Unknown error."
                }
            } catch (nfe: NumberFormatException) {
                return "ok"
            }
        }
    }
    return "ok"
}

fun List<CustomProperty>.getSelectedCustomProperty(dialog: DialogFragment, fragmentId: Int): Property? {
    // Any other dialog type yields an empty title, so only a property with an empty label can
    // match it.
    val fragmentTitle = when (dialog) {
        is SelectionListDialogFragment -> dialog.title
        is RadioListDialogFragment -> dialog.title
        is TextInputDialogFragment -> dialog.title
        else -> ""
    }
    forEach { customProperty ->
        customProperty.properties?.forEach { property ->
            if (property.propertyId == fragmentId && property.label == fragmentTitle) {
                return property
            }
        }
    }
    return null
}
