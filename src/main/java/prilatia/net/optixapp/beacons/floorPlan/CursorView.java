/*
 * Draws a location cursor as a colored circle over a range ring that can be resized and faded. All
 * three constructors run the same setup, which inflates the child views into this layout and tints
 * the circle. Callers then drive it through scaling and the fade methods, where each fade animates
 * both views together over 300 ms.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.presence.CircleView;

/**
 * Displays a cursor circle together with its range circle.
 */
public class CursorView extends FrameLayout {
    public static final int FULL_ROTATION_DURATION_IN_MILLIS = 1700;

    private CircleView circleView;
    private ObjectAnimator pulseRingAnim;
    private RangeView rangeView;

    public CursorView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CursorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CursorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the children, so the lookups below find rangeView
        // and circleView; the layout must define both ids.
        View.inflate(context, R.layout.include_cursor, this);

        rangeView = findViewById(R.id.rangeView);
        circleView = findViewById(R.id.circleView);

        circleView.setCircleColor(ContextCompat.getColor(context, R.color.blue_color));
    }

    public void scaleRangeView(float scaleFactor, float initialFrameSize) {
        // The new frame size is the product of the two arguments, e.g. a factor of 1.5 on an
        // initial size of 200 gives 300.
        rangeView.setCurrentFrame(scaleFactor * initialFrameSize);
    }

    public void hideCircle() {
        // GONE also removes the circle from layout, and the range alpha changes at once rather
        // than animating.
        circleView.setVisibility(View.GONE);
        rangeView.setAlpha(0.2f);
    }

    public void hideRangeCircle() {
        rangeView.animate().alpha(0.5f).setDuration(300).start();
        circleView.animate().alpha(0.5f).setDuration(300).start();
    }

    public void showRangeCircle() {
        rangeView.animate().alpha(1f).setDuration(300).start();
        circleView.animate().alpha(1f).setDuration(300).start();
    }
    public void stopRefreshing() {
        if (pulseRingAnim != null) {
            pulseRingAnim.cancel();
            pulseRingAnim = null;
        }
    }
}
