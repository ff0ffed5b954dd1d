/*
 * A like toggle that stacks a liked and an unliked icon in one FrameLayout and shows one of them
 * by setting their alpha and scale. like and unlike either snap to the final state or animate it.
 * When animated, the incoming icon grows to 1.2x and then settles back to 1.0x, while the outgoing
 * icon fades and shrinks.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import prilatia.net.optixapp.R

class LikeView : FrameLayout {

    private lateinit var likedIcon: ImageView
    private lateinit var unlikedIcon: ImageView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Every constructor runs this, so both icons are bound before any like or unlike call. The
     * assertions fail at once if the layout lacks either id.
     */
    private fun init(context: Context) {

        inflate(context, R.layout.include_like_view, this)
        isClickable = true
        isFocusable = true

        likedIcon = findViewById(R.id.likedIcon)!!
        unlikedIcon = findViewById(R.id.unlikedIcon)!!
    }

    fun like(animate: Boolean = false) {

        if (!animate) {
            likedIcon.alpha = 1.0f
            likedIcon.scaleX = 1.0f
            likedIcon.scaleY = 1.0f
            unlikedIcon.alpha = 0f
        } else {
            // The over-scale runs for 200 ms after a 50 ms delay. Its end action then starts a 100
            // ms settle, so the pulse finishes about 350 ms after the call.
            pulseOverScale({ pulseCalmDown({}, likedIcon) }, likedIcon)
            // The outgoing icon fades out and shrinks to 0.7x at the same time; a later
            // non-animated call resets its scale.
            pulseDissapear(unlikedIcon)
        }
    }

    fun unlike(animate: Boolean = false) {

        // Only the icon being shown gets its scale reset; the hidden one keeps whatever scale an
        // earlier animation left.
        if (!animate) {
            likedIcon.alpha = 0f
            unlikedIcon.alpha = 1.0f
            unlikedIcon.scaleX = 1.0f
            unlikedIcon.scaleY = 1.0f
        } else {
            pulseOverScale({ pulseCalmDown({}, unlikedIcon) }, unlikedIcon)
            pulseDissapear(likedIcon)
        }
    }

    private fun pulseOverScale(func: (() -> Unit) = {}, view: View) {
        val animator = view.animate()
        animator.apply {
            alpha(1.0f)
            scaleX(1.2f)
            scaleY(1.2f)
            duration = 200
            startDelay = 50
            interpolator = LinearInterpolator()
            withEndAction { func() }
            start()
        }
    }

    private fun pulseCalmDown(func: (() -> Unit) = {}, view: View) {
        val animator = view.animate()

        animator.apply {
            alpha(1.0f)
            scaleX(1.0f)
            scaleY(1.0f)

            duration = 100
            // This is reset explicitly because view.animate() hands back the same animator for a
            // view, so the 50 ms delay from pulseOverScale would otherwise carry over.
            startDelay = 0
            interpolator = LinearInterpolator()
            withEndAction { func() }
            start()
        }
    }

    private fun pulseDissapear(view: View) {
        val animator = view.animate()

        animator.apply {
            alpha(0f)
            scaleX(0.7f)
            scaleY(0.7f)

            duration = 100
            startDelay = 0
            interpolator = LinearInterpolator()
            withEndAction { animator.setListener(null) }
            start()
        }
    }
}
