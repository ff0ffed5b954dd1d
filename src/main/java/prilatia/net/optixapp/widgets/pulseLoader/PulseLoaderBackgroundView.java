package prilatia.net.optixapp.widgets.pulseLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;

/**
 * Fills the whole view with a rounded rectangle in the loader background colour. It draws into an
 * offscreen bitmap first, then copies that bitmap onto the view canvas.
 */
public class PulseLoaderBackgroundView extends View {

    private Bitmap tempBitmap;
    private Canvas tempCanvas;
    private Paint maskPaint, strokePaint;
    private Matrix matrix;
    private float pulsePosition;
    private float strokeWidth;
    private static final int MASK_SIZE = 20;

    RectF backgroundRect;

    public PulseLoaderBackgroundView(Context context) {
        super(context);
        init(context);
    }

    public PulseLoaderBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLoaderBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.TextLoaderBackground));
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(strokeWidth);
        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change so the offscreen canvas and rectangle follow the current
        // bounds. onDraw uses these fields, so it relies on a size pass having run first. The
        // bitmap is at least as tall as it is wide, so a view laid out with no height still has one.
        tempBitmap = Bitmap.createBitmap(getWidth(), Math.max(getWidth(), getHeight()), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
        backgroundRect = new RectF(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // CLEAR ignores the given colour and wipes the bitmap to transparent, so nothing from the
        // previous frame is left behind.
        tempCanvas.drawColor(0x00FFFFFF, PorterDuff.Mode.CLEAR);
        // The corner radius is a fixed 50 px on both axes and is not scaled by screen density.
        tempCanvas.drawRoundRect(backgroundRect, 50, 50, strokePaint);
        canvas.drawBitmap(tempBitmap, matrix, null);
    }
}
