/*
 * Draws a soft band that slides horizontally across the view as a 0..1 position changes. Each size
 * change rebuilds an offscreen bitmap, a rounded rectangle half the view's width, and a horizontal
 * gradient fill. onDraw clears the bitmap, paints the rectangle into it and copies it onto the
 * view shifted by the current position. An ObjectAnimator sets that position through
 * PULSE_ROTATION, which stores it and asks for a redraw. onDraw needs the fields that
 * onSizeChanged creates, so a size pass must come first.
 */
package prilatia.net.optixapp.widgets.pulseLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;

public class PulseLoaderView extends View {

    private Bitmap tempBitmap;
    private Canvas tempCanvas;
    private Paint maskPaint;
    private Matrix matrix;
    private float pulsePosition;
    private float strokeWidth;
    private static final int MASK_SIZE = 20;

    RectF rect2;

    public PulseLoaderView(Context context) {
        super(context);
        init(context);
    }

    public PulseLoaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLoaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setDither(true);
        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is a square whose side is the view's width, and the band is painted into it.
        tempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
        rect2 = new RectF(0, 0, getWidth()/2, getHeight());

        // The gradient spans x = 0 to the rectangle's center, and MIRROR reflects it beyond that
        // point. With a width of 400 the rectangle is 0..200 and its center is 100, so the color
        // is background at 0, pulse at 100 and background again at 200.
        maskPaint.setShader(new LinearGradient(
                0, getHeight(), rect2.centerX(), getHeight(),
                ContextCompat.getColor(getContext(), R.color.TextLoaderBackground),
                ContextCompat.getColor(getContext(), R.color.TextLoaderPulse),
                Shader.TileMode.MIRROR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // CLEAR mode ignores the color and makes every pixel transparent, so each frame starts
        // from an empty bitmap.
        tempCanvas.drawColor(0x00FFFFFF, PorterDuff.Mode.CLEAR);
        tempCanvas.drawRoundRect(rect2, 50, 50, maskPaint);
        // Resetting makes the translation absolute for each frame; without it postTranslate would
        // add onto the previous frame's shift.
        matrix.reset();
        // Width 400 gives (400 + 200) * p - 200. At p = 0 that is -200, so the band sits at
        // -200..0, just off the left edge. At p = 0.5 it is 100, placing the band at 100..300 in
        // the center. At p = 1 it is 400, just off the right edge.
        matrix.postTranslate((getWidth() + getWidth()/2) * pulsePosition - getWidth()/2, 0);
        canvas.drawBitmap(tempBitmap, matrix, null);
    }

    /**
     * The animator calls get and set here directly instead of looking up methods by the name
     * string.
     */
    public static final Property<PulseLoaderView, Float> PULSE_ROTATION = new Property<PulseLoaderView, Float>(Float.class, "ringRotation") {
        @Override
        public Float get(PulseLoaderView object) {
            return object.getRingRotation();
        }

        @Override
        public void set(PulseLoaderView object, Float value) {
            object.setRingRotation(value);
        }
    };

    public float getRingRotation() {
        return pulsePosition;
    }

    public void setRingRotation(float rotation) {
        pulsePosition = rotation;
        // postInvalidate can be called from any thread and schedules onDraw to run on the UI
        // thread.
        postInvalidate();
    }
}
