/*
 * A RecyclerView that switches between normal list behaviour and acting as one clickable view.
 * While overrideTouchEvents is true, onInterceptTouchEvent claims every gesture, and onTouchEvent
 * sends it to a GestureDetector that turns a single tap into performClick; scrolling and child
 * clicks then do not happen.
 */
package prilatia.net.optixapp.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

// While overrideTouchEvents is set, all touches are taken from the children and taps become clicks on this view
class ClickableRecyclerView : RecyclerView {

    var overrideTouchEvents = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return if (overrideTouchEvents) true else super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!overrideTouchEvents)
            return super.onTouchEvent(e)
        // The detector's result is returned as the touch-handled value, so consuming ACTION_DOWN
        // through onDown is what keeps the rest of the gesture coming here.
        return tapDetector.onTouchEvent(e)
    }

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            performClick()
            return true
        }

        // Returning true on the down event is required; otherwise the view would not receive the
        // up event that triggers onSingleTapUp.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    })

    override fun performClick(): Boolean {
        return super.performClick()
    }

}
