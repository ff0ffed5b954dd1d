/*
 * Interpolates a view's layout-params width and height in a straight line from the size the view
 * had when the animation was built to a target size, and requests a new layout on each frame.
 */
package prilatia.net.optixapp.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height from its current size to the target size.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int startHeight;
    private final int targetWidth;
    private final int targetHeight;

    public ResizeAnimation(View view, int targetWidth, int targetHeight) {
        this.view = view;
        // The start size is read in the constructor, so a view that has not been laid out yet
        // grows from 0 by 0.
        this.startWidth = view.getWidth();
        this.startHeight = view.getHeight();
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // From width 100 to 300 at interpolatedTime 0.25 this gives 100 + 200 * 0.25 = 150. The
        // cast truncates toward zero.
        params.width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        params.height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
