/*
 * A CardView that, while shouldStealClickEvents is true, intercepts every touch so its children
 * never receive it and the card handles the gesture itself.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.MotionEvent

class ClickableCardView : CardView {

    var shouldStealClickEvents = true

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return shouldStealClickEvents || super.onInterceptTouchEvent(ev)
    }

    /**
     * Makes the card clickable and focusable, including in touch mode; the constructors do not
     * call it.
     */
    fun init() {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
