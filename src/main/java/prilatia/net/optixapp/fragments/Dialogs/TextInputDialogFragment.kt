/*
 * Shows a dialog with one text field, reads its settings from the arguments bundle built by
 * newInstance, and hands the validated text to the hosting activity through
 * TextInputDialogInterface. onCreate copies the bundle into fields, and onAttach casts the host to
 * the interface. onCreateView wires the views, fills the field with text or a hint, and posts a
 * runnable that moves the cursor to the end and asks for the soft keyboard. The OK button and the
 * Enter key both lead to pressedOkButton, which checks for blank input, then phone and e-mail
 * patterns, and only then calls onReturnText and dismisses. The OK button's enabled state follows
 * the field length on every edit.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView

/**
 * Dialog asking the user for a single text value.
 *
 * Activities showing this dialog MUST implement [TextInputDialogInterface].
 */
open class TextInputDialogFragment : DialogFragment() {
    /**
     * Set in onAttach and cleared in onDetach. pressedOkButton skips the callback when this is
     * null but still dismisses the dialog.
     */
    var dialogInterface: TextInputDialogFragment.TextInputDialogInterface? = null
    lateinit var okButton: Button
    lateinit var editText: EditText
    lateinit var textInputLayout: TextInputLayout
    lateinit var titleText: String
    lateinit var subtitleText: String
    lateinit var placeHolder: String
    /**
     * Caller-chosen id passed back unchanged in onReturnText, so one host can tell its dialogs
     * apart; -1 when the bundle lacks the key.
     */
    var type: Int = 0
    /**
     * Android InputType bit set applied to the EditText; it also selects phone or e-mail
     * validation in pressedOkButton.
     */
    var inputType: Int = 0
    var isSingleLine = true
    lateinit var runnable: Runnable
    var allowEmptyField = false
    // if true the placeholder is always shown as a hint instead of prefilled text
    var usingPlaceHolder = false


    /**
     * Each key falls back to a default when absent, though newInstance always writes all of them;
     * this must run before onCreateView, which reads these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placeHolder = arguments.getString("placeholder", "")
        titleText = arguments.getString("title", "")
        subtitleText = arguments.getString("subtitle", "")
        type = arguments.getInt("type", -1)
        inputType = arguments.getInt("input", -1)
        allowEmptyField = arguments.getBoolean("allow_empty_field", false)
        usingPlaceHolder = arguments.getBoolean("using_place_holder",false)
        isSingleLine = arguments.getBoolean("single_line_mode", true)
    }

    override fun onDetach() {
        dialogInterface = null
        super.onDetach()
    }

    override fun onAttach(activity: Activity) {
        // The cast throws ClassCastException if the host does not implement
        // TextInputDialogInterface, so implementing that interface is a hard requirement.
        this.dialogInterface = activity as TextInputDialogFragment.TextInputDialogInterface
        super.onAttach(activity)
    }

    override fun onAttach(context: Context) {
        this.dialogInterface = context as TextInputDialogFragment.TextInputDialogInterface
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_text_input_dialog, container, false)
        // Requested before the inflated view becomes the dialog's content, so the dialog draws no
        // system title bar and the layout's own title view is used.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val dialogTitleTextView = findTextView(view, R.id.dialogTitleTextView)
        val dialogSubtitleTextView = findTextView(view, R.id.dialogSubtitleTextView)
        editText = view.findViewById<EditText>(R.id.dialogEditTextView)!!
        textInputLayout = view.findViewById<TextInputLayout>(R.id.textInputLayout)!!
        textInputLayout.isErrorEnabled = true

        // An empty subtitle hides its view entirely; an empty title just leaves the layout's
        // default text.
        if (subtitleText.isNotEmpty()) {
            dialogSubtitleTextView.text = subtitleText
        } else {
            dialogSubtitleTextView.visibility = View.GONE
        }
        if (titleText.isNotEmpty()) {
            dialogTitleTextView.text = titleText
        }

        // With usingPlaceHolder the placeholder is always a hint. Otherwise a placeholder equal to
        // one of the strings in checkIfPlaceholder becomes a hint, any other non-empty one becomes
        // editable text, and an empty one leaves the field blank.
        if(usingPlaceHolder){
            editText.hint = placeHolder
        } else if (placeHolder.isNotEmpty()) {
            if (!checkIfPlaceholder(placeHolder)) {
                editText.setText(placeHolder)
            } else {
                editText.hint = placeHolder
            }
        }

        // Posted rather than run directly so it executes after the view is attached; it puts the
        // cursor after any prefilled text and then requests the keyboard.
        runnable = Runnable run@ {
            if (editText.text != null) {
                editText.setSelection(editText.text.length)
            }
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
        editText.inputType = inputType
        editText.post(runnable)

        val dialogCancelButton = view.findViewById<Button>(R.id.dialogCancelButton)!!
        dialogCancelButton.setOnClickListener { dismiss() }


        okButton = view.findViewById<Button>(R.id.dialogOKButton)!!.apply {
            setOnClickListener { pressedOkButton() }
        }

        // Only afterTextChanged does work: each edit re-evaluates whether OK may be pressed.
        editText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                enableOkButton(editable.length)
            }
        })

        // Enter submits only in single-line mode, only on key down so one press triggers once, and
        // only if OK is enabled; returning false leaves the event unconsumed.
        editText.setOnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
            if(isSingleLine){
                if (event.action == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if(okButton.isEnabled) {
                        pressedOkButton()
                    }
                }
            }
            false
        }

        // Sets the initial button state for prefilled text, since the watcher fires only on later
        // edits.
        enableOkButton(editText.length())
        setSingleLineMode(isSingleLine)
        return view
    }

    /**
     * Enabled for any non-empty text, or always when allowEmptyField is set; a disabled button is
     * drawn at alpha 0.56. Length counts whitespace, so a field of spaces enables OK and the blank
     * check in pressedOkButton rejects it.
     */
    fun enableOkButton(count: Int) {
        if (count > 0 || allowEmptyField) {
            okButton.isEnabled = true
            okButton.alpha = 1f
        } else {
            okButton.isEnabled = false
            okButton.alpha = 0.56f
        }
    }

    val title: String
        get() = titleText

    /**
     * True when the text equals one of seven string resources; such values are shown as hints
     * rather than prefilled.
     */
    fun checkIfPlaceholder(placeholder: String): Boolean {
        return (placeholder == getString(R.string.profileOptionNoCity)
                || placeholder == getString(R.string.profileOptionNoCompany)
                || placeholder == getString(R.string.profileOptionNoPosition)
                || placeholder == getString(R.string.profileOptionNoDescription)
                || placeholder == getString(R.string.profileOptionNoConnectLinkedIn)
                || placeholder == getString(R.string.TeamOverviewDetail_profile_title_change_hint)
                || placeholder == getString(R.string.PrivateDetail_no_phone))
    }


    // validates the entered text and hands it to the host
    open fun pressedOkButton() {
        // The host receives this raw text; the trimming below only serves the blank check.
        val str = editText.text.toString()
        var shouldReturn = true
        if (!allowEmptyField) {
            val str1: CharSequence = str
            if(!TextUtils.isEmpty(str1)) {
                // trim characters <= ' ' from both ends
                var str1len = str1.length - 1
                var i = 0
                var out = false
                // i advances past leading whitespace, then out switches to shrinking str1len from
                // the right. For "  ab ", i stops at 2, str1len drops from 4 to 3, and
                // subSequence(2, 4) is "ab", so the text is not blank. For "  ", i reaches 2, past
                // str1len 1, so the slice is empty and the error is shown.
                while (i <= str1len) {
                    var match = (if (out) str1[str1len] else str1[i]) <= ' '
                    if (out) {
                        if (!match) {
                            break
                        } else {
                            str1len--
                        }
                    } else {
                        if (match) {
                            i++
                        } else {
                            out = true
                        }
                    }
                }
                if("" != str1.subSequence(i, str1len + 1).toString()){
                    shouldReturn = false
                }
            }
            // Blank or empty input, when empty input is not allowed, sets the error and leaves the
            // dialog open.
            if (shouldReturn) {
                textInputLayout.error = getString(R.string.empty_warning)
                return
            }
        }
        // Checks run in order, phone then e-mail; a failure shows an error and keeps the dialog
        // open, and only a pass returns the text and dismisses.
        if (inputType == InputType.TYPE_CLASS_PHONE && !AppUtil.validatePhoneStringPattern(str)) {
            textInputLayout.error = getString(R.string.TextInputDialog_text_phone_validation_error)
        } else if (isEmailInput() && !AppUtil.validateEmailStringPattern(str)) {
            textInputLayout.error = getString(R.string.TextInputDialog_text_email_validation_error)
        } else {
            if (dialogInterface != null) {
                dialogInterface!!.onReturnText(this, type, str)
            }
            dismiss()
        }
    }

    /** An e-mail field, with or without the text class bit (custom properties set it). */
    protected fun isEmailInput() = (inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)).let {
        // Masking keeps only the class and variation bits and drops flags. For example,
        // TYPE_CLASS_TEXT (0x01) plus TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20) with
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS set masks to 0x21 and matches; 0x20 alone also matches.
        it == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                it == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
    }

    /**
     * Single-line mode fixes the field at one line; otherwise the text wraps and the field grows
     * to at most 5 lines.
     */
    private fun setSingleLineMode(enabled: Boolean){
        if(enabled){
            editText.setSingleLine(true);
            editText.setLines(1);

        } else {
            editText.setSingleLine(false);
            editText.maxLines = 5
        }

    }

    override fun onDestroy() {
        // Drops a still-pending keyboard runnable so it does not run after the fragment is
        // destroyed.
        editText.removeCallbacks(runnable)
        super.onDestroy()
    }


    /**
     * Host activities implement this to receive the text; the dialog argument gives the host the
     * instance, for example to read its title.
     */
    interface TextInputDialogInterface {
        fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String)
    }

    companion object {
        /**
         * inputType: [Number][InputType.TYPE_CLASS_NUMBER]
         * [Text][InputType.TYPE_CLASS_TEXT]
         * [Phone][InputType.TYPE_CLASS_PHONE]
         * [Email][InputType.TYPE_CLASS_TEXT] + [InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS]
         */

        /**
         * @param title: Optional
         * @param subtitle: Optional
         * @param placeholder: Optional
         * @param type: Required
         * @param inputType: Optional
         * @param allowEmptyField: Optional
         * @param usingPlaceHolder: Optional
         */
        @JvmStatic
        fun newInstance(title: String?, subtitle:String?, placeholder: String?, type: Int, inputType: Int = InputType.TYPE_CLASS_TEXT, allowEmptyField: Boolean = false, usingPlaceHolder:Boolean = false, isSingleLine: Boolean = true): TextInputDialogFragment {
            // Null strings are stored as "", which the fragment treats as no title, subtitle or
            // placeholder.
            return TextInputDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title?:"")
                    putString("subtitle", subtitle?:"")
                    putString("placeholder",placeholder?:"")
                    putInt("type", type)
                    putInt("input", inputType)
                    putBoolean("allow_empty_field", allowEmptyField)
                    putBoolean("using_place_holder", usingPlaceHolder)
                    putBoolean("single_line_mode", isSingleLine)
                }
            }
        }
    }
}
