/*
 * Shows a fixed layout inside a bottom sheet dialog with a rounded background. Once the dialog is
 * shown, the peek height is set to the sheet's full height, so the sheet opens fully. Default
 * cancelling is turned off, and explicit handlers dismiss the dialog on an outside tap or on
 * release of the back key.
 */
package prilatia.net.optixapp.widgets

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import prilatia.net.optixapp.R

/**
 * Bottom sheet dialog fragment showing a scrollable layout.
 */
open class ScrollableBottomFragment : BottomSheetDialogFragment() {


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scrollable_fragment, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ///Dialog Specific code
        val theDialog = dialog

        // design_bottom_sheet is the support library's container for the sheet content.
        val bottomSheet = theDialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        bottomSheet?.setBackgroundResource(R.drawable.rounded_dialog)


        // With cancelling disabled, the touch_outside click listener below and the key listener
        // from setupDialog are the paths that dismiss the dialog.
        isCancelable = false
        dialog.window!!.decorView.findViewById<View>(R.id.touch_outside)?.setOnClickListener {
            dialog.dismiss()
        }

        // Runs after layout, when bottomSheet.height is known. Using it as the peek height keeps
        // the sheet from opening half-collapsed, and requestLayout applies the change.
        dialog.setOnShowListener {
            val parent = bottomSheet!!.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = bottomSheet.height
            parent.parent.requestLayout()
        }


    }

    /**
     * Does not call super; it only installs the key listener.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {


        // Consumes only the back key, dismissing on its release; other keys pass through.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) dialog!!.dismiss()
                true
            } else {
                false
            }
        }
    }

    /**
     * The dialog must already exist with its window, because the behaviour is looked up from its
     * sheet view.
     */
    fun expandBottomSheet() {
        val behavior = BottomSheetBehavior.from<View>(
                dialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        )
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

    }
}
