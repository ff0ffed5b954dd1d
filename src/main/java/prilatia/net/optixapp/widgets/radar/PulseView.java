/*
 * Draws one circle outline that grows and fades as a 0..1 frame value rises. onSizeChanged builds
 * a square offscreen bitmap as wide as the view. onDraw clears that bitmap, draws a circle
 * centered in the view, then copies the bitmap onto the view canvas. The circle's radius grows
 * from half the minimum height and its alpha falls from 255 to 0 as the frame rises.
 * setCurrentFrame, reached through RING_SCALE, and setCircleColor store their values and ask for a
 * redraw.
 */
package prilatia.net.optixapp.widgets.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

public class PulseView extends View {
    private Bitmap tempBitmap;
    private Canvas tempCanvas;
    private Paint strokePaint, maskPaint;
    private int color;
    private Matrix matrix;
    private float currentFrame;
    private float strokeWidth;

    public PulseView(Context context) {
        super(context);
        init(context);
    }

    public PulseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        // Stays the ring color until setCircleColor replaces it.
        color = ContextCompat.getColor(context, R.color.timeline_gray);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        // One dp in pixels, so at a display density of 3.0 the outline is 3 px wide.
        strokePaint.setStrokeWidth(strokeWidth);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The starting radius comes from the minimum height, not the measured height, so a view
        // with a minimum height of 0 starts the ring as a point.
        int size = getMinimumHeight() / 2;
        // The color is applied again on every frame so that setCircleColor takes effect. setAlpha
        // below then replaces the color's own alpha channel.
        strokePaint.setColor(color);
        tempCanvas.drawColor(0x00FFFFFF, PorterDuff.Mode.CLEAR);
        // Draw pulse circle.
        strokePaint.setAlpha((int) ((1 - getCurrentFrame()) * 255));
        // With a minimum height of 100 the base radius is 50. At frame 0.5, if
        // AppUtil.dpToPixel(120.0f) returns 240, the radius is 50 + 120 = 170. The alpha is (int)
        // 127.5 = 127. At frame 1 the alpha is 0, so the ring vanishes at its largest size.
        tempCanvas.drawCircle(getWidth() / 2, getHeight() / 2,
                size + getCurrentFrame() * AppUtil.dpToPixel(120.0f), strokePaint);
        // The identity matrix draws the bitmap unshifted at the view's top-left corner.
        matrix.reset();
        canvas.drawBitmap(tempBitmap, matrix, null);
    }

    public float getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(float currentFrame) {
        this.currentFrame = currentFrame;
        postInvalidate();
    }

    /**
     * An ObjectAnimator uses this property to push the frame value into the view through
     * setCurrentFrame, which also triggers a redraw.
     */
    public static final Property<PulseView, Float> RING_SCALE = new Property<PulseView, Float>(Float.class, "ringScale") {

        @Override
        public Float get(PulseView object) {
            return object.getCurrentFrame();
        }

        @Override
        public void set(PulseView object, Float value) {
            object.setCurrentFrame(value);
        }
    };

    /**
     * Only stores the color; the next onDraw applies it to the paint.
     */
    public void setCircleColor(int color) {
        this.color = color;
        postInvalidate();
    }
}
