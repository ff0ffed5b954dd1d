/*
 * Draws a translucent filled circle of radius currentFrame centred in the view, in the primary
 * colour at alpha 70. The circle is painted into an offscreen bitmap made in onSizeChanged,
 * cleared and redrawn on every onDraw, then copied to the canvas at the top left. setCurrentFrame
 * stores a new radius and requests a redraw, which may be called from any thread.
 */
package prilatia.net.optixapp.beacons.floorPlan;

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
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;

public class RangeView extends View {
    /**
     * One density-independent pixel converted to pixels, set on the paint, which draws in fill
     * style.
     */
    private float strokeWidth;
    private int color;
    /**
     * Circle radius in pixels; 0 until setCurrentFrame is called.
     */
    private float currentFrame;

    private Paint strokePaint;
    private Paint maskPaint;

    // For canvasGeneration
    private Canvas tempCanvas;
    private Bitmap tempBitmap;

    private Matrix matrix;

    public RangeView(Context context) {
        super(context);
        init(context);
    }

    public RangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        color = ContextCompat.getColor(context, R.color.colorPrimary);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(strokeWidth);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // A new bitmap and canvas are made on each size change; onDraw draws into them.
        tempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int radius = this.getMinimumHeight() / 2;

        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.FILL);

        // Clears the offscreen bitmap to transparent so the previous circle does not remain; with
        // CLEAR the colour argument has no effect.
        tempCanvas.drawColor(0xFFFFFF, PorterDuff.Mode.CLEAR);

        // setColor above brings back the colour's own alpha each frame, so this must follow it.
        strokePaint.setAlpha(70);
        tempCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getCurrentFrame(), strokePaint);

        matrix.reset();
        canvas.drawBitmap(tempBitmap, matrix, null);
    }

    public float getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(float currentFrame) {
        this.currentFrame = currentFrame;
        // postInvalidate lets callers off the UI thread trigger the redraw.
        postInvalidate();
    }
}
