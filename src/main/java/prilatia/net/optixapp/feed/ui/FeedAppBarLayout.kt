/*
 * Fades in a toolbar label and raises the bar's elevation once an attached RecyclerView has
 * scrolled past the toolbar height, and reverses both when the list scrolls back. onFinishInflate
 * must run before attachRecyclerView or either animate method, because it sets up the label,
 * toolbar and label animator they rely on. Scroll callbacks add to a running offset, compare it
 * with toolbarHeight, and call one of the two animate methods. A shared shown flag makes each
 * animate method act only when the state actually flips.
 */
package prilatia.net.optixapp.feed.ui

import android.animation.ValueAnimator
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.ViewPropertyAnimator
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.getActionBarHeight

class FeedAppBarLayout : AppBarLayout {

    /**
     * Running sum of every dy since attach; it starts at 0, so it assumes the list begins at the
     * top and is never reset here.
     */
    private var recyclerPositionY: Int = 0
    /**
     * True while the label is in its shown state; it is set when an animation starts, not when it
     * ends, so repeated scroll events on the same side do nothing.
     */
    private var animationFinished = false
    private lateinit var toolbar: Toolbar
    private lateinit var labelAnimator: ViewPropertyAnimator
    /**
     * Threshold in pixels; it holds the theme's action bar height until the first layout replaces
     * it with the toolbar's measured height.
     */
    private var toolbarHeight = 0
    /**
     * One animator is reused for both directions; each run sets its range, listener and duration
     * before starting.
     */
    private val toolbarAnimator = ValueAnimator.ofFloat(0f, 0f)
    private lateinit var labelTextView: TextView
    private val interpolator = FastOutSlowInInterpolator()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        toolbarHeight = getActionBarHeight(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Both views must be children with these ids, or inflation fails with an exception.
        labelTextView = findViewById(R.id.venueNameToolbarTextView)
                ?: throw IllegalStateException("No textview inside AppbarLayout")
        toolbar = findViewById(R.id.toolbar)
                ?: throw IllegalArgumentException("No toolbar inside AppBarLayout")

        // The label starts hidden: fully transparent and shifted 20 px down.
        labelTextView.alpha = 0f
        labelTextView.translationY = LABEL_MAX_Y_OFFSET

        // view animator
        labelAnimator = labelTextView.animate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Keeps the threshold equal to the real toolbar height after each layout pass.
        toolbarHeight = toolbar.height
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: dy of 30 then 40 with toolbarHeight 56 gives 70 > 56, so the label
                // shows; a later dy of -20 gives 50, so it hides.
                recyclerPositionY += dy

                if (recyclerPositionY > toolbarHeight) {
                    animateToVisible()
                } else {
                    animateToHidden()
                }
            }
        })
    }

    fun animateToVisible() {
        if (!animationFinished) {
            // Cancelling first stops any animation in the opposite direction that is still running
            // before the new one starts.
            labelAnimator.cancel()
            toolbarAnimator.cancel()

            // label
            labelAnimator
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(ANIM_DURATION)
                    .setInterpolator(interpolator)
                    .start()

            // toolbar elevation
            toolbarAnimator.setFloatValues(0f, dpToPx(TOOLBAR_MAX_ELEVATION))
            // Listeners from earlier runs are removed first, so every run sets the elevation once
            // per frame.
            toolbarAnimator.removeAllUpdateListeners()
            // Elevation is applied to the whole layout, rising to 8 dp converted to pixels.
            toolbarAnimator.addUpdateListener { it -> ViewCompat.setElevation(this@FeedAppBarLayout, (it.animatedValue as Float)) }
            toolbarAnimator.duration = ANIM_DURATION
            toolbarAnimator.start()
            animationFinished = true


        }
    }

    fun animateToHidden() {

        if (animationFinished) {
            labelAnimator.cancel()
            toolbarAnimator.cancel()

            // label
            labelAnimator
                    .alpha(0f)
                    .translationY(LABEL_MAX_Y_OFFSET)
                    .setDuration(ANIM_DURATION)
                    .setInterpolator(interpolator)
                    .start()

            // toolbar elevation
            toolbarAnimator.setFloatValues(dpToPx(TOOLBAR_MAX_ELEVATION), 0f)
            toolbarAnimator.removeAllUpdateListeners()
            toolbarAnimator.addUpdateListener { it -> ViewCompat.setElevation(this@FeedAppBarLayout, (it.animatedValue as Float)) }
            toolbarAnimator.duration = ANIM_DURATION
            toolbarAnimator.start()
            animationFinished = false

        }
    }

    /**
     * True as soon as the label's alpha is above zero, so it also returns true during either fade.
     */
    fun isVisible(): Boolean {
        return labelTextView.alpha > 0
    }

    companion object {
        /**
         * One 150 ms duration is shared by the label and elevation animations.
         */
        private const val ANIM_DURATION = 150L
        private const val LABEL_MAX_Y_OFFSET = 20f
        private const val TOOLBAR_MAX_ELEVATION = 8f
    }
}
