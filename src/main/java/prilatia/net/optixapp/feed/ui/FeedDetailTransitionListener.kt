/*
 * Drives the view fades for the feed detail activity's transitions, using activity.started to
 * choose the direction. While started is false, a transition start scrolls the nested scroll view
 * to the top, rounds the card corners and fades in the bars and pinned image. At the same time it
 * hides the close button and form. onTransitionEnd sets started, so the next start reverses these
 * fades and passes a callback that calls onBackPressed.
 */
package prilatia.net.optixapp.feed.ui

import android.animation.ObjectAnimator
import android.transition.Transition
import android.view.View

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

class FeedDetailTransitionListener(private val activity: FeedDetailActivity) : Transition.TransitionListener {

    override fun onTransitionEnd(transition: Transition) {

            // Sets the flag after the enter transition, so the next transition start runs the
            // exit branch.
            activity.started = true


    }

    override fun onTransitionResume(transition: Transition) {

    }

    override fun onTransitionPause(transition: Transition) {

    }

    /**
     * After a cancel the listener is detached, so that transition gets no more fades or flag
     * changes.
     */
    override fun onTransitionCancel(transition: Transition) {
        transition.removeListener(this)
    }

    override fun onTransitionStart(transition: Transition) {

        if (activity.started) {
            // Each fade here runs for 150 ms, the same duration the enter branch uses.
            activity.animateView(activity.appBar, "alpha", 0f, 150)
            activity.animateView(activity.customToolBar, "alpha", 0f, 150) {
                activity.onBackPressed()
            }
            activity.animateView(activity.closeButton,"alpha",1f,150)
            activity.animateView(activity.formLayout,"alpha",1f,150)
            activity.animateView(activity.pinnedImageView,"alpha",0f,150)
        } else {
            // The toolbar is made visible before its alpha animates up, so the fade-in can be
            // seen.
            activity.customToolBar.visibility = View.VISIBLE

            // Start transition by scrolling up and fading in the header image.
            val objectAnimator = ObjectAnimator.ofInt(activity.findViewById(R.id.nestedScrollView),
                    "scrollY", 0)

            objectAnimator.duration = 150
            objectAnimator.start()
            // The card's corner radius animates to 12 dp converted to pixels.
            activity.animateView(activity.cardView, "radius", AppUtil.dpToPixelFloat(12f), 150)
            activity.animateView(activity.appBar, "alpha", 1f, 150)
            activity.animateView(activity.customToolBar,"alpha",1f,150)
            activity.animateView(activity.closeButton,"alpha",0f,150)
            activity.animateView(activity.formLayout,"alpha",0f,150)
            activity.animateView(activity.pinnedImageView,"alpha",1f,150)
        }
    }



}
