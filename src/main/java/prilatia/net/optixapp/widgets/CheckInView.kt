/*
 * A FrameLayout widget that shows a circular progress ring around an icon and switches between a
 * checked-in look (full green ring, checked mark) and a checked-out look (empty white ring,
 * check-in mark). checkIn and checkOut return at once when the ring already shows their target,
 * then pick one of three modes. Rotate animates ring progress and colour while the icon shrinks,
 * swaps and grows back. Fade sets the ring at once and swaps the icon between two alpha
 * animations. No-animate sets everything directly. Every constructor calls init, so the lateinit
 * children exist before any public call.
 */
package prilatia.net.optixapp.widgets

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.annotation.FloatRange
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import prilatia.net.optixapp.R

class CheckInView : FrameLayout {

    companion object {
        /**
         * Base timing for all animations: progress runs 600 ms, colour 200 ms, each icon step 100
         * ms, and the icon swap waits 240 ms on check-in or 120 ms on check-out.
         */
        const val CIRCLE_LOOP_DURATION_MS = 600L

        /**
         * Mode codes for checkIn and checkOut; a value matching none of them makes the when branch
         * do nothing.
         */
        const val ANIMATE_ROTATE         = 1L
        const val ANIMATE_FADE           = 2L
        const val NO_ANIMATE             = 3L

        /**
         * Marks the mode parameters only; it lists no allowed values, so any Long still compiles.
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class AnimationType
    }

    private lateinit var progressBar: CircularRoundedProgressBar
    private lateinit var innerIcon: ImageView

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
     * Kept so onInterceptTouchEvent can tell whether a listener is set.
     */
    private var clickListener: OnClickListener? = null

    private fun init(context: Context) {
        // Inflates into this view; the layout must hold checkInProgressBar and innerIcon of the
        // cast types, or the casts below throw.
        FrameLayout.inflate(context, R.layout.include_checkin_view, this)
        isClickable = true
        isFocusable = true
        progressBar = findViewById<View>(R.id.checkInProgressBar) as CircularRoundedProgressBar
        innerIcon = findViewById<View>(R.id.innerIcon) as ImageView
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        clickListener = l
    }

    // Children don't get touches while a click listener is set on this view
    override fun onInterceptTouchEvent(ev: MotionEvent?) = clickListener != null

    /**
     * Starts the progress animation and the colour animation together; colour goes to ufo_green
     * only for a target of 100, otherwise to white.
     */
    private fun setProgress(from: Int, to: Int) {
        animateProgress(from, to)
        val toFillColor = if(to == 100) ContextCompat
                .getColor(context, R.color.ufo_green) else Color.WHITE
        animateProgressColor(progressBar.primaryProgressColor, toFillColor, 0)
    }

    fun checkIn(@AnimationType type:Long = ANIMATE_ROTATE) {
        // Progress 100 means already checked in, so a repeat call leaves the view untouched.
        if(progressBar.progress == 100) return
        when(type) {
            ANIMATE_ROTATE -> {
                setProgress(progressBar.progress, 100)
                // The icon starts shrinking after 240 ms (600 × 0.4), takes 100 ms, then its
                // drawable is swapped while hidden and it grows back.
                scaleOut(
                        { innerIcon.setImageResource(R.drawable.ic_checked_in_mark); scaleIn() },
                        CIRCLE_LOOP_DURATION_MS.times(.4f).toLong()
                )
            }
            ANIMATE_FADE -> {
                progressBar.progress = 100
                progressBar.primaryProgressColor = ContextCompat
                        .getColor(context, R.color.ufo_green)
                // The ring jumps to full green while the icon fades out, swaps drawable and fades
                // back in.
                alpha(0f, { innerIcon.setImageResource(R.drawable.ic_checked_in_mark);alpha(1f) })
            }
            NO_ANIMATE -> {
                progressBar.progress = 100
                progressBar.primaryProgressColor = ContextCompat
                        .getColor(context, R.color.ufo_green)
                innerIcon.setImageResource(R.drawable.ic_checked_in_mark)
            }
        }
    }

    fun checkOut(@AnimationType type:Long = ANIMATE_ROTATE) {
        // Progress 0 means already checked out.
        if(progressBar.progress == 0) return
        when(type) {
            ANIMATE_ROTATE -> {
                setProgress(progressBar.progress, 0)
                // A shorter 120 ms delay (600 × 0.2) before the icon shrinks.
                scaleOut(
                        { innerIcon.setImageResource(R.drawable.ic_check_in_mark); scaleIn() },
                        CIRCLE_LOOP_DURATION_MS.times(.2f).toLong()
                )
            }
            ANIMATE_FADE -> {
                progressBar.progress = 0
                progressBar.primaryProgressColor = Color.WHITE

                alpha(0f, { innerIcon.setImageResource(R.drawable.ic_check_in_mark);alpha(1f) })
            }
            NO_ANIMATE -> {
                progressBar.progress = 0
                progressBar.primaryProgressColor = Color.WHITE

                innerIcon.setImageResource(R.drawable.ic_check_in_mark)
            }
        }

    }

    class ReverseInterpolator(private val delegate: Interpolator) : Interpolator {
        /**
         * Runs the delegate's curve backwards; a delegate output of 0.25 becomes 0.75.
         */
        override fun getInterpolation(input: Float): Float =
                1 - delegate.getInterpolation(input)
    }

    private fun animateProgress(from: Int, to: Int) {
        val va = ValueAnimator.ofInt(from, to)
        va.duration = CIRCLE_LOOP_DURATION_MS
        va.interpolator = FastOutSlowInInterpolator()
        // Each frame writes the animated int straight into the ring, for 600 ms.
        va.addUpdateListener { animation -> progressBar.progress = animation.animatedValue as Int }
        va.start()
    }

    private fun animateProgressColor(@ColorInt from: Int, @ColorInt  to: Int, delay: Long) {
        // Sets the start colour first so the ring shows it during any start delay.
        progressBar.primaryProgressColor = from
        val va = ValueAnimator.ofObject(ArgbEvaluator(), from, to)
        // 600 / 3 gives 200 ms.
        va.duration = (CIRCLE_LOOP_DURATION_MS / 3f).toLong()
        va.startDelay = delay
        va.interpolator = FastOutSlowInInterpolator()
        va.addUpdateListener { animation -> progressBar.primaryProgressColor = (animation.animatedValue as Int) }
        va.start()
    }

    /**
     * Brings alpha and scale back to 1 over 100 ms with no delay, then runs func.
     */
    private fun scaleIn(func: () -> Unit = {}) {
        innerIcon.animate().apply {
            alpha(1f)
            scaleX(1f)
            scaleY(1f)
            duration = (CIRCLE_LOOP_DURATION_MS / 6f).toLong()
            startDelay = 0
            interpolator = DecelerateInterpolator()
        }.withEndAction {
            func()
        }.start()
    }

    /**
     * func runs only after the icon is fully hidden, so the drawable swap is not seen.
     */
    private fun scaleOut(func: () -> Unit = {}, delay : Long) {
        innerIcon.animate().apply {
            alpha(0f)
            scaleX(0f)
            scaleY(0f)
            duration = (CIRCLE_LOOP_DURATION_MS / 6f).toLong()
            startDelay = delay
            interpolator = DecelerateInterpolator()
        }.withEndAction {
            func()
        }.start()
    }

    /**
     * Changes only alpha and leaves scale as it is, taking 100 ms before func runs.
     */
    private fun alpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float, func: () -> Unit = {}) {
        innerIcon.animate().apply {
            alpha(alpha)
            duration = (CIRCLE_LOOP_DURATION_MS / 6f).toLong()
            interpolator = DecelerateInterpolator()
        }.withEndAction {
            func()
        }.start()
    }
}
