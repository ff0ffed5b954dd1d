/*
 * A clickable card that acts as a check-in button with three looks: a wide card with a label when
 * checked out, a spinner while loading, and a separate check-in view when checked in. The current
 * look is never stored; it is read back from which child is visible. Callers normally call
 * showLoading, then changeCheckInStatus once the result is known. Each change either snaps at once
 * or animates by resizing the card's width while cross-fading the children, and the animated
 * status change does nothing unless the spinner is currently showing.
 */
package prilatia.net.optixapp.widgets

import android.annotation.TargetApi
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.dimen
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.elevateViews
import prilatia.net.optixapp.utilities.fadeInAnim
import prilatia.net.optixapp.utilities.fadeOutAnim
import prilatia.net.optixapp.utilities.isVisible
import prilatia.net.optixapp.utilities.withStartAction

class CheckInViewInFeed : FrameLayout {

    /**
     * UNKNOWN means none of the three checked children is visible.
     */
    private enum class CheckInState { CHECKED_IN, CHECKED_OUT, LOADING, UNKNOWN }

    // The current state is derived from which child view is visible
    private val state: CheckInState
        get() = when {
            checkInView.isVisible() -> CheckInState.CHECKED_IN
            backgroundView.isVisible() -> CheckInState.CHECKED_OUT
            progressBar.isVisible() -> CheckInState.LOADING
            else -> CheckInState.UNKNOWN
        }


    private lateinit var backgroundView: CardView
    private lateinit var labelTxtView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var checkInView: FrameLayout
    private val animInterpolator = FastOutSlowInInterpolator()

    constructor(context: Context) : super(context) { init(context) }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) { init(context) }

    private fun init(context: Context) {
        // The layout must be inflated before the lookups below; each !! throws if the layout lacks
        // that id.
        View.inflate(context, R.layout.include_checkin, this)
        labelTxtView = findViewById(R.id.labelTextView)!!
        backgroundView = findViewById(R.id.backgroundView)!!
        progressBar = findViewById(R.id.progressBar)!!
        checkInView = findViewById(R.id.CircularCheckInView)!!
        isClickable = true
        isFocusable = true

        OptixViewUtils.tintDrawable(progressBar.indeterminateDrawable,
                ContextCompat.getColor(context, R.color.light_gray))
        // The view starts checked out without animation, which also sets the card to its full
        // width.
        changeCheckInStatus(false)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setElevationOnChildren() {
        // The @TargetApi annotation only silences lint; this runtime check is what skips elevation
        // below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundView.cardElevation = dpToPx(2f)
            elevateViews(dpToPx(2f), labelTxtView, progressBar, checkInView)
        }
    }

//    PUBLIC IN FACES

    fun showLoading(animate: Boolean = true) {
        if (animate) {
            showLoadingAnimate()
        } else {
            (listOf(checkInView, backgroundView, labelTxtView) as List<View>).invisible()
            (listOf(progressBar) as List<View>).visible()
        }
        // Clicks stay off while loading, and changeCheckInStatus turns them back on.
        isEnabled = false
    }

    fun changeCheckInStatus(checkedIn: Boolean, animate: Boolean = false) {
        if (animate) {
            changeStatusAnimate(checkedIn)
        } else {
            changeStatusImmediate(checkedIn)
        }
        // This re-enables the view even when an animated change was skipped because the view was
        // not in LOADING.
        isEnabled = true
    }

    private fun changeStatusImmediate(checkedIn: Boolean) {
        if (checkedIn) {
            (listOf(backgroundView, progressBar, labelTxtView) as List<View>).invisible()
            (listOf(checkInView) as List<View>).visible()
        } else {
            (listOf(backgroundView, labelTxtView) as List<View>).visible()
            (listOf(checkInView, progressBar) as List<View>).invisible()
            // The card is reset to full width because the loading animation may have shrunk it to
            // its height.
            changeBackgroundWidth(dimen(R.dimen.check_in_btn_max_width))
        }
    }

    private fun changeStatusAnimate(checkedIn: Boolean) {
        if (state == CheckInState.LOADING) {
            when (checkedIn) {
                true -> {
                    (listOf(backgroundView, labelTxtView) as List<View>).invisible()
                    // The spinner fades out in 100 ms, faster than the 250 ms fade-in of the
                    // check-in view, so the two overlap only briefly.
                    progressBar.fadeOutAnim(duration = 100).start()
                    checkInView.fadeInAnim(duration = 250).start()
                }
                false -> {
                    (listOf(checkInView) as List<View>).invisible()
                    // The card grows from its height to its full width, and the fades are
                    // triggered when the width animation starts.
                    backgroundWidthAnimator(dimen(R.dimen.check_in_btn_max_height),
                                            dimen(R.dimen.check_in_btn_max_width))
                            .apply {
                                withStartAction {
                                    progressBar.fadeOutAnim().start()
                                    backgroundView.fadeInAnim().start()
                                    labelTxtView.fadeInAnim().start()
                                }
                            }.start()
                }
            }
        }
    }

    private fun showLoadingAnimate() {
        // From CHECKED_OUT, the card shrinks from its current measured width down to its height,
        // giving a compact shape around the spinner. From LOADING or UNKNOWN nothing animates, but
        // showLoading still disables the view.
        if (state == CheckInState.CHECKED_OUT) {
            backgroundWidthAnimator(fromValue = backgroundView.measuredWidth,
                                    toValue = dimen(R.dimen.check_in_btn_max_height))
                    .apply {
                        withStartAction {
                            backgroundView.fadeOutAnim().start()
                            labelTxtView.fadeOutAnim().start()
                            progressBar.fadeInAnim().start()
                        }
                    }.start()
        } else if (state == CheckInState.CHECKED_IN) {
            checkInView.fadeOutAnim().start()
            progressBar.fadeInAnim().start()
        }
    }

    //    ANIMATION HELPERS

    private fun backgroundWidthAnimator(fromValue: Int, toValue: Int): ValueAnimator =
            ValueAnimator.ofInt(fromValue, toValue).apply {
                addUpdateListener {
                    // Each frame writes the interpolated width, for example stepping from 300 down
                    // to 48 pixels over 250 ms.
                    changeBackgroundWidth(it.animatedValue as Int)
                }
                duration = 250
                interpolator = animInterpolator
            }

    private fun changeBackgroundWidth(toValue: Int) {
        backgroundView.apply {
            // The params are reassigned and requestLayout is called so the new width is actually
            // measured and laid out.
            layoutParams = layoutParams.apply { width = toValue }
            requestLayout()
        }
    }

    private fun List<View>.invisible() = forEach {
        it.apply {
            // Setting alpha to 0 along with INVISIBLE keeps the view's layout space and lets a
            // later fade-in start from fully transparent.
            alpha = 0f
            visibility = View.INVISIBLE
        }
    }

    private fun List<View>.visible() = forEach {
        it.apply {
            // Alpha is set back to 1 so a view hidden by a fade-out does not reappear transparent.
            alpha = 1f
            visibility = View.VISIBLE
        }
    }

}
