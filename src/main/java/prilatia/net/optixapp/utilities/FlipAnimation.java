package prilatia.net.optixapp.utilities;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	
    private Camera camera;
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    /**
     * Creates a 3D flip animation between two views.
     *
     * @param fromView First view in the transition.
     * @param toView   Second view in the transition.
     */
    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        // Flip lasts 500 ms and does not keep the final transformation after it ends.
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Calling it more than once swaps the views only the first time, so a repeated call cannot
     * undo the reversal.
     */
    public void reverse() {
        if (forward) {
            View switchView = toView;
            toView = fromView;
            fromView = switchView;
        }
        forward = false;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division, so an odd size drops the half pixel; for example a width of 101 gives
        // a centerX of 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle around the y-axis of the rotation at the given time. It is
        // calculated both in radians and in the equivalent degrees.
        double radiansY = Math.PI * interpolatedTime;
        // Goes from 0 to 180 degrees as interpolatedTime goes from 0 to 1, for example 0.25 gives
        // 45 degrees.
        float degrees = (float) (180 * radiansY / Math.PI);

        // Once we reach the midpoint in the animation, we need to show the
        // destination view. We also need to change the angle by 180 degrees
        // so that the destination does not come in flipped around.
        if (interpolatedTime <= 0.05f) {
            // During the first 5% both views shrink slightly, down to a scale of 0.95.
            fromView.setScaleX(1 - interpolatedTime);
            fromView.setScaleY(1 - interpolatedTime);
            toView.setScaleX(1 - interpolatedTime);
            toView.setScaleY(1 - interpolatedTime);
        }

        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;

            toView.bringToFront();
            ((View) toView.getParent()).requestLayout();
            ((View) toView.getParent()).invalidate();
        }

        // During the last 5% the scale climbs back from 0.95 to 1.
        if (interpolatedTime >= 0.95f) {
            fromView.setScaleX(interpolatedTime);
            fromView.setScaleY(interpolatedTime);
            toView.setScaleX(interpolatedTime);
            toView.setScaleY(interpolatedTime);
        }

        if (forward) {
            degrees = -degrees; //determines direction of rotation when flip begins
        }
        final Matrix matrix = t.getMatrix();

        camera.save();
        // Push the view away along the z axis in proportion to the angle.
        camera.translate(0.0f, 0.0f, Math.abs(degrees) * 2.0f);
        camera.getMatrix(matrix);
        // Rotate the camera around the y-axis.
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Rotate around the center of the view.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
