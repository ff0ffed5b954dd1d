/*
 * Extends the text input dialog with a list of Rule objects that travels through the fragment
 * arguments and is checked when OK is pressed. newInstance packs every option into a Bundle, and
 * onCreate reads the rules back. pressedOkButton then validates the typed text in order: empty or
 * blank text, the rule check, then the phone and email patterns. The text goes back through the
 * dialog interface only when every check passes.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils

import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.Rule
import prilatia.net.optixapp.dataModels.checkTextLength
import prilatia.net.optixapp.utilities.AppUtil

class CustomTextInputDialogFragment : TextInputDialogFragment() {
    /**
     * Set in onCreate, so it must not be read before that runs; after that it is never null.
     */
    lateinit var rules: ArrayList<Rule>
    companion object {
        @JvmStatic fun newInstance(title: String, subtitle: String, placeholder: String, type: Int, inputType: Int = InputType.TYPE_CLASS_TEXT, allowEmptyField: Boolean = false, usingPlaceHolder: Boolean = false, singleLineMode: Boolean = true, rules: List<Rule>? = null): TextInputDialogFragment {
            val fragment = CustomTextInputDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putString("placeholder", placeholder)
            args.putInt("type", type)
            args.putInt("input",inputType)
            args.putBoolean("allow_empty_field", allowEmptyField)
            args.putBoolean("using_place_holder", usingPlaceHolder)
            args.putBoolean("single_line_mode", singleLineMode)
            // With no rules the key is left out of the Bundle, and onCreate turns the missing key
            // into an empty list.
            if(rules != null)
                args.putParcelableArrayList("rules", ArrayList(rules))
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rules = arguments.getParcelableArrayList("rules") ?: ArrayList()
    }

    override fun pressedOkButton() {
        // Get Text
        val text = editText.text.toString()

        // The rule result is computed before the emptiness checks but only acted on after them.
        // Any value other than "ok" is shown as the field error, and the callback is skipped.
        val rulesCheck= rules.checkTextLength(activity,text )

        // Check Valid Entry
        if (!allowEmptyField) {
            if (TextUtils.isEmpty(text)) {
                textInputLayout.error = getString(R.string.empty_warning)
                return
            } else {

                // Scans inward from both ends, skipping characters at or below a space: first
                // startTrim moves, then, once startTrimFalg is set, endTrim moves. For "  ab " the
                // start stops at 2, the end drops from 4 to 3, and the kept text is "ab". For "
                // " startTrim passes endTrim, so the kept text is empty and the empty warning is
                // raised.
                var startTrim = 0
                var endTrim = text.length - 1
                var startTrimFalg = false

                while (startTrim <= endTrim) {

                    if (if (!startTrimFalg) text[startTrim] <= ' ' else text[endTrim] <= ' ') {

                        if (!startTrimFalg) {

                            // Increase the start trim position
                            startTrim++

                        } else {
                            // Decrease the end trim position
                            endTrim--
                        }

                    } else {

                        if (!startTrimFalg) {
                            // Skip to end trim interation
                            startTrimFalg = true

                        } else {
                            // Both Trims set, finish
                            break
                        }
                    }

                }

                if ("" == text.subSequence(startTrim, endTrim+1).toString()) {
                    textInputLayout.error = getString(R.string.empty_warning)
                    return
                }
            }
        }
        if(rulesCheck!="ok")
            textInputLayout.error = rulesCheck;
        else {
            // The phone check compares inputType for exact equality, so combined flag values skip
            // it; the email check also takes the text class with the email variation.
            if (inputType == InputType.TYPE_CLASS_PHONE) {
                if (!AppUtil.validatePhoneStringPattern(text)) {
                    textInputLayout.error = getString(R.string.TextInputDialog_text_phone_validation_error)
                    return
                }
            }
            if (isEmailInput()) {
                if (!AppUtil.validateEmailStringPattern(text)) {
                    textInputLayout.error = getString(R.string.TextInputDialog_text_email_validation_error)
                    return
                }
            }
            // Execute call back
            val dialogInterface = dialogInterface
            // Reached only when every check has passed; the untrimmed text is what gets returned,
            // not the trimmed part.
            dialogInterface?.onReturnText(this, type, text)
        }
    }
}
