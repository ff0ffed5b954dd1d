/*
 * Drives a loader by animating the pulse view's position property from 0 to 1 over and over. init
 * inflates the loader layout into this FrameLayout and looks up its children by id.
 * startRefreshing builds and starts a new endless animator, and stopRefreshing cancels the one it
 * last stored. The listener keeps a progress flag in step with an animator's start, end and cancel
 * callbacks.
 */
package prilatia.net.optixapp.widgets.pulseLoader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;

public class PulseLoaderLayout extends FrameLayout {
    private ObjectAnimator rotateRingAnim;
    /**
     * Length of one 0-to-1 pass of the pulse, and so the period of the endless loop.
     */
    public static final int FULL_ROTATION_DURATION_IN_MILLIS = 1500;

    private PulseLoaderView pulseView;
    private PulseLoaderBackgroundView backgroundView;

    private boolean bounceAnimationInProgress = false;

    public PulseLoaderLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PulseLoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout's views to this FrameLayout, which is
        // why the findViewById calls below find them; a cast throws ClassCastException if an id
        // names a view of another type.
        inflate(context, R.layout.include_pulse_loader, this);
        setBackgroundResource(R.drawable.pulse_rounded_corner_layout);
        backgroundView = (PulseLoaderBackgroundView) findViewById(R.id.backgroundView);
        pulseView = (PulseLoaderView) findViewById(R.id.pulseView);
    }

    public void startRefreshing() {
        // Each call builds a new animator and overwrites the field, so stopRefreshing reaches only
        // the most recent one.
        rotateRingAnim = ObjectAnimator.ofFloat(pulseView, PulseLoaderView.PULSE_ROTATION,
                0, 1);
        rotateRingAnim.setDuration(FULL_ROTATION_DURATION_IN_MILLIS);
        rotateRingAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateRingAnim.setRepeatMode(ValueAnimator.RESTART);
        // Each pass speeds up and then slows down, so the pulse moves fastest mid-sweep and
        // lingers near both ends of every 1500 ms cycle.
        rotateRingAnim.setInterpolator(new FastOutSlowInInterpolator());
        rotateRingAnim.start();
    }

    public void stopRefreshing() {
        // isStarted also covers an animator whose start delay has not yet elapsed; the null check
        // makes a call before any start, or a second call, do nothing.
        if (rotateRingAnim != null && (rotateRingAnim.isRunning() || rotateRingAnim.isStarted())) {
            rotateRingAnim.cancel();
            rotateRingAnim = null;
        }
    }

    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            bounceAnimationInProgress = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bounceAnimationInProgress = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancel clears the flag here, and Android calls onAnimationEnd after a cancel too, so
            // the flag is false however the animation stops.
            bounceAnimationInProgress = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
}
