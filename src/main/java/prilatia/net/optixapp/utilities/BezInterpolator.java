package prilatia.net.optixapp.utilities;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Cubic-bezier interpolators for view animations.
 */
public class BezInterpolator {

    /**
     * The CSS "ease-out" curve: starts fast, slows down towards the end.
     */
    public Interpolator getEaseOutInterpolator() {
        return PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f);
    }
}
