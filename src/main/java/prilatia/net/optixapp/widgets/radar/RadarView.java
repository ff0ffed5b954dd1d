/*
 * Inflates a radar layout with two pulse rings and a center circle, and gives all three the same
 * color. startRefreshing starts the first ring's endless 0-to-1 cycle at once. It also posts a
 * runnable that starts the same cycle on the second ring 500 ms later, so the two rings stay 500
 * ms apart within each 1700 ms period. stopRefreshing removes that pending runnable and cancels
 * whichever animators exist, clearing them so a later start builds new ones.
 */
package prilatia.net.optixapp.widgets.radar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.presence.CircleView;

public class RadarView extends FrameLayout {

    private ObjectAnimator pulseRingAnim;
    private ObjectAnimator pulseRingAnim2;
    /**
     * Kept so stopRefreshing can withdraw the delayed start if it has not yet run.
     */
    private Runnable startSecondRing;
    /**
     * Length of one grow-and-fade cycle of each ring.
     */
    public static final int FULL_ROTATION_DURATION_IN_MILLIS = 1700;
    private PulseView pulseView;
    private PulseView pulseView2;
    private CircleView circleView;

    public RadarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RadarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.include_radar, this);
        pulseView = (PulseView) findViewById(R.id.ringView);
        pulseView2 = (PulseView) findViewById(R.id.ringView2);
        circleView = (CircleView) findViewById(R.id.circleView);
        // Colors are pushed into the children once, right after inflation; each PulseView applies
        // its color on its next draw.
        pulseView.setCircleColor(ContextCompat.getColor(context, R.color.robin_egg_blue));
        pulseView2.setCircleColor(ContextCompat.getColor(context, R.color.robin_egg_blue));
        circleView.setCircleColor(ContextCompat.getColor(context, R.color.robin_egg_blue));
    }

    public void startRefreshing() {
        pulseRingAnim = ObjectAnimator.ofFloat(pulseView, PulseView.RING_SCALE,
                0, 1);
        pulseRingAnim.setDuration(FULL_ROTATION_DURATION_IN_MILLIS);
        pulseRingAnim.setRepeatCount(ValueAnimator.INFINITE);
        pulseRingAnim.setRepeatMode(ValueAnimator.RESTART);
        // No interpolator is set, so the animator's default accelerate-decelerate curve shapes
        // each cycle.
        pulseRingAnim.start();

        // Runs on the UI thread after 500 ms unless stopRefreshing removes it first.
        // pulseRingAnim2 stays null until then.
        startSecondRing = new Runnable() {
            @Override
            public void run() {
                pulseRingAnim2 = ObjectAnimator.ofFloat(pulseView2, PulseView.RING_SCALE, 0, 1);
                pulseRingAnim2.setDuration(FULL_ROTATION_DURATION_IN_MILLIS);
                pulseRingAnim2.setRepeatCount(ValueAnimator.INFINITE);
                pulseRingAnim2.setRepeatMode(ValueAnimator.RESTART);
                pulseRingAnim2.start();
            }
        };
        // The 500 ms delay puts the second ring about 0.29 of a 1700 ms cycle behind the first
        // ring in elapsed time.
        postDelayed(startSecondRing, 500);
    }

    public void stopRefreshing() {
        // Removing the runnable first means a stop within 500 ms of a start keeps the second ring
        // from ever starting.
        removeCallbacks(startSecondRing);
        if (pulseRingAnim != null) {
            pulseRingAnim.cancel();
            pulseRingAnim = null;
        }
        // This animator is still null when the stop comes before the delayed runnable has run.
        if (pulseRingAnim2 != null) {
            pulseRingAnim2.cancel();
            pulseRingAnim2 = null;
        }
    }
}
