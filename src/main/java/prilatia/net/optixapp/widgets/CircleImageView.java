/*
 * Turns whatever drawable is set into a bitmap and paints it through a BitmapShader whose matrix
 * centre-crops it into the largest circle that fits inside the padding. setup recomputes the
 * border square, both radii, the crescent cut path and the shader matrix whenever size, border
 * width, shape or image changes. onDraw only draws these cached values. In crescent shape, a
 * circle shifted to the right is clipped out before drawing, and the clip call depends on the
 * platform version.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its image cropped to a circle (centre-crop), with an optional border
 * ring drawn inside the view's bounds. In crescent shape the right side is cut away where the next
 * avatar of an overlapping row lies (a quarter of the diameter, plus the border as a gap).
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Config of the bitmaps rendered from non-bitmap drawables. ARGB_8888 keeps the alpha channel.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Side of the bitmap a ColorDrawable is drawn into. A single colour needs no more pixels,
     * because the shader clamps and scales it.
     */
    private static final int COLORDRAWABLE_DIMENSION = 2;

    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    /**
     * Reused on every shader update to map bitmap pixels into drawableRect.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;

    /**
     * Rebuilt in setup whether or not crescent shape is on, so it already fits the current size
     * when setCrescentShape is called.
     */
    private final Path crescentCutPath = new Path();

    private Bitmap bitmap;
    private boolean crescentShape = false;
    private float drawableRadius;
    private float borderRadius;

    public CircleImageView(Context context) {
        super(context);
        // All three constructors end in init, so the scale type and stroke style are set however
        // the view is created.
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Fixes the scale type at centre-crop, which matches how updateShaderMatrix fits the
        // bitmap.
        super.setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Picks up a drawable that is already set when init runs.
        initializeBitmap();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        // An unchanged colour returns without a redraw. Only the paint changes, so setup is not
        // needed.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // The width changes the inset of the image rect, both radii and the cut path, so the full
        // setup runs.
        setup();
    }

    public void setCrescentShape() {
        crescentShape = true;
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each of the four image setters runs initializeBitmap again, so the shader follows the
        // newly set drawable.
        initializeBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initializeBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initializeBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initializeBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size is zero before the first layout, so this is the first point where setup has real
        // bounds to work with.
        setup();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (crescentShape) {
            canvas.save();
            // clipOutPath is used from API 26. Older versions cut the same area with the
            // DIFFERENCE region op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(crescentCutPath);
            } else {
                canvas.clipPath(crescentCutPath, Region.Op.DIFFERENCE);
            }
        }
        // Without a bitmap, only the border ring is drawn.
        if (bitmap != null) {
            canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), drawableRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
        }
        if (crescentShape) {
            canvas.restore();
        }
    }

    private void initializeBitmap() {
        bitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Uses the drawable's own bitmap and does not draw it again.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap result;
            if (drawable instanceof ColorDrawable) {
                result = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                // A drawable with no intrinsic size cannot be drawn into a bitmap here, so the
                // view shows only its border.
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    return null;
                }
                result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private void setup() {
        // Before layout both sides are 0. onSizeChanged calls setup again once they are known.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle sits in the largest centred square. A 120x80 view with no padding gives side
        // 80, left 20 and top 0.
        int sideLength = Math.min(availableWidth, availableHeight);
        float left = getPaddingLeft() + (availableWidth - sideLength) / 2f;
        float top = getPaddingTop() + (availableHeight - sideLength) / 2f;

        borderRect.set(left, top, left + sideLength, top + sideLength);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // The stroke is centred on its path, so the radius is pulled in by half the border to keep
        // the ring inside the square. Side 80 with border 4 gives radius 38, and the ring spans 36
        // to 40.
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2f, (borderRect.width() - borderWidth) / 2f);

        drawableRect.set(borderRect);
        // Inset by the full border width, so in that example the image circle has radius 36 and
        // meets the inner edge of the ring.
        drawableRect.inset(borderWidth, borderWidth);
        drawableRadius = Math.min(drawableRect.height() / 2f, drawableRect.width() / 2f);

        crescentCutPath.reset();
        // The cut circle's centre lies three quarters of the side to the right, and its radius is
        // half the side plus the border. With side 80 and border 4, the centre is 60 to the right
        // and the radius is 44, so the cut starts 16 right of the view's centre.
        crescentCutPath.addCircle(borderRect.centerX() + sideLength * 0.75f, borderRect.centerY(),
                sideLength / 2f + borderWidth, Path.Direction.CW);

        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
            updateShaderMatrix(shader);
        } else {
            // Without a bitmap the paint loses its shader, and onDraw skips the image circle.
            bitmapPaint.setShader(null);
        }
        invalidate();
    }

    private void updateShaderMatrix(BitmapShader shader) {
        float scale;
        float dx = 0;
        float dy = 0;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        shaderMatrix.set(null);
        // Centre-crop: scale the shorter side to the circle and centre the longer one.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // 0.5 is added before the offsets are truncated to whole pixels, so -36 becomes -35. They
        // are then moved to the rect's corner, because the shader works in view coordinates.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left, (int) (dy + 0.5f) + drawableRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }
}
