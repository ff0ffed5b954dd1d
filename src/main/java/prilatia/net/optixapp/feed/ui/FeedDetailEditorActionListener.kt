/*
 * Makes the keyboard's Done action click the given button, and returns false so the text view's
 * default handling of the action still runs.
 */
package prilatia.net.optixapp.feed.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView

class FeedDetailEditorActionListener(private val button: ImageButton) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            button.performClick()
        }
        return false
    }
}
