/*
 * Pans and zooms its first child view by touch, keeping scale and translation as fields and
 * pushing them to that child in applyScaleAndTranslation. A touch listener set in init runs each
 * event through a drag state machine, then a ScaleGestureDetector whose onScale updates scale and
 * translation, and returns the GestureDetector's answer. After a drag or zoom step it applies the
 * transform, and it reports touched, moving, zooming and stopping to the registered
 * FloorGestureListener. getLocationX and getLocationY turn the translation into a normalised point
 * on the child, or -1 when outside, which also drives the clamping loops.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout implementation that allow to move and zoom a view using touch gestures.
 * The view keep reference to {@link FloorGestureListener} and send it events referred to the
 * zooming, movements etc...
 */
public class FloorPlanLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "ZoomLayout";

    /**
     * DRAG follows one finger; a second finger switches to ZOOM, and once any finger lifts
     * dragging stays off until a new first finger goes down.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    private Mode mode = Mode.NONE;
    private float scale = 1.0f;
    /**
     * Last accepted factor in onScale; 0 means none yet, so the next factor is accepted.
     */
    private float lastScaleFactor = 0f;

    // Where the finger first  touches the screen
    private float startX = 0f;
    /**
     * Stored as finger position minus the previous translation, so dx = finger - startX continues
     * from where the last drag ended.
     */
    private float startY = 0f;

    // How much to translate the canvas
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Translation at the end of the last gesture, where the next drag resumes.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;

    /**
     * onScale keeps scale within 1 to 10.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 10f;

    private GestureDetector gestureDetector;

    /**
     * Optional; each callback checks it for null.
     */
    FloorGestureListener floorGestureListener = null;

    public FloorPlanLayout(Context context) {
        super(context);
        init(context);
    }

    public FloorPlanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloorPlanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setFloorGestureListener(FloorGestureListener floorGestureListener) {
        this.floorGestureListener = floorGestureListener;
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view , MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // onScale never lets scale drop below 1, so each first finger starts a
                        // drag. E.g. prevDx 40 and a finger at 300 give startX 260, so touched
                        // receives 40, the current translation.
                        if (scale >= 1) {
                            mode = Mode.DRAG;
                            startX = event.getX() - prevDx;
                            startY = event.getY() - prevDy;
                        }

                        touchedCallback(event.getX() - startX, event.getY() - startY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            dx = event.getX() - startX;
                            dy = event.getY() - startY;
                        }

                        // Reported even outside a drag, with the last dx and dy.
                        movingCallback(dx, dy);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "UP");
                        mode = Mode.NONE;

                        // Saved so the next press resumes from this translation.
                        prevDx = dx;
                        prevDy = dy;

                        stoppingCallback(dx, dy);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = Mode.NONE;
                        break;
                }
                // The scale detector sees every event after the mode switch, so onScale may change
                // scale, dx and dy before the transform below.
                scaleDetector.onTouchEvent(event);

                // Perform the transformation
                if (mode == Mode.DRAG && scale >= MIN_ZOOM || mode == Mode.ZOOM) {
                    getParent().requestDisallowInterceptTouchEvent(true);

                    applyScaleAndTranslation();
                }

                // GestureListener.onDown returns true, so a down event is reported as consumed and
                // the rest of the gesture keeps arriving.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        // A factor whose sign differs from the last accepted one is skipped and resets
        // lastScaleFactor, so the factor after it is accepted.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            float beforeScaling = scale;
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;

            // The ratio after clamping, so at the 10x limit it is 1 and the translation stays put.
            float scaleChange = scale / beforeScaling;

            float scaleCenterX = detector.getFocusX();
            float scaleCenterY = detector.getFocusY();

            // Keeps the focus point fixed with the pivot at the child's top left: dx 0, focus 200
            // and a ratio of 2 give 0 + (0 - 200) * 1 = -200.
            dx = dx + (dx - scaleCenterX) * (scaleChange - 1);
            dy = dy + (dy - scaleCenterY) * (scaleChange - 1);

            zoomingCallback(scale);
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report every down event as handled.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event_start, MotionEvent event_end,
                               float v_speed, float h_speed) {
            float xDistance = event_end.getX() - event_start.getX();
            float yDistance = event_end.getY() - event_start.getY();

            return true;
        }
    }

    // normalized
    public float getLocationX() {
        // E.g. width 1000 at scale 1 with dx 250 gives |250 - 500| / 1000 = 0.25; the result is -1
        // unless dx lies strictly between -500 and 500, a range that becomes -1500 to 500 at scale
        // 2.
        float sW = child().getWidth() * scale;
        float childMargin = sW - child().getWidth();
        float cX = Math.abs(dx - child().getWidth() / 2) / sW;

        if (Math.abs(dx + childMargin / 2) >= sW / 2) {
            return -1;
        }

        return cX;
    }

    public float getLocationY() {
        // Same rule as getLocationX on the vertical axis, using the child's height and dy.
        float sH = child().getHeight() * scale;
        float childMargin = sH - child().getHeight();
        float cY = Math.abs(dy - child().getHeight() / 2) / sH;

        if (Math.abs(dy + childMargin / 2) >= sH / 2) {
            return -1;
        }

        return cY;
    }

    public void setInitialLocation(float startX, float startY, float scaleCenterX, float scaleCenterY) {
        // Moves the child point (startX, startY) to (scaleCenterX, scaleCenterY) at the current
        // scale and stores it as the resume point for the next drag.
        dx = scaleCenterX - startX;
        dy = scaleCenterY - startY;
        prevDx = dx;
        prevDy = dy;
    }

    /**
     * Apply the scaling and tranform to the ImageView
     */
    public void applyScaleAndTranslation() {
        child().setScaleX(scale);
        child().setScaleY(scale);

        // A top-left pivot matches the translation arithmetic in onScale and getLocationX.
        child().setPivotX(0);
        child().setPivotY(0);

        // Walks dx one pixel toward 0 until the location is in range; a translation of 0 is in
        // range whenever the child has width, and a child without width, as before layout, skips
        // the loop.
        while (getLocationX() == -1 && child().getWidth() > 0) {
            if (dx < 0) {
                dx = dx + 1;
            } else if (dx > 0) {
                dx = dx - 1;
            }
        }

        while (getLocationY() == -1 && child().getHeight() > 0) {
            if (dy < 0) {
                dy = dy + 1;
            } else if (dy > 0) {
                dy = dy - 1;
            }
        }

        // Applied after the loops, so the child only ever receives the bounded translation.
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    private View child() {
        // Only the first child is moved, scaled and measured.
        return getChildAt(0);
    }

    public void touchedCallback(float x, float y) {
        // Each callback does nothing without a listener.
        if (floorGestureListener != null) floorGestureListener.touched(x, y);
    }

    public void movingCallback(float x, float y) {
        if (floorGestureListener != null) floorGestureListener.moving(x, y);
    }

    public void zoomingCallback(float scale) {
        if (floorGestureListener != null) floorGestureListener.zooming(scale);
    }

    public void stoppingCallback(float x, float y) {
        if (floorGestureListener != null) floorGestureListener.stopping(x, y);
    }
}
