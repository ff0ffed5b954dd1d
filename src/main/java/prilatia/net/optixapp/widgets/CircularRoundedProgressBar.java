/*
 * Draws a ring progress indicator with an optional label in the middle. init() fixes the stroke
 * width, the colours and the text size once at construction. setProgress, setPrimaryProgressColor
 * and setText store their value and call invalidate(). onDraw then works out the largest square
 * that fits inside the padding and paints the track, the arc and the text into it.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A circular progress ring: a faint full track with an arc over it that starts at 12 o'clock and
 * sweeps clockwise progress % of the circle, with rounded ends, and an optional centred text.
 */
public class CircularRoundedProgressBar extends View {

    /**
     * Progress is stored as a whole percentage, so the sweep is progress / 100 of a full turn.
     */
    private static final int MAX_PROGRESS = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw does not create a rectangle each frame.
     */
    private final RectF arcRect = new RectF();

    private int progress = 0;
    private int primaryProgressColor = Color.WHITE;
    private String text;
    private float strokeWidth;

    public CircularRoundedProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularRoundedProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularRoundedProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The 4dp stroke is turned into pixels for the current density (8px at density 2). onDraw
        // also needs this value to inset the ring.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // The track is a translucent grey so it stays faint on any background. Its stroke is
        // butt-capped because it is a closed oval.
        trackPaint.setColor(Color.argb(0x33, 0x80, 0x80, 0x80));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(primaryProgressColor);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(primaryProgressColor);
        // The text size uses sp, so it follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Progress in percent; values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getPrimaryProgressColor() {
        return primaryProgressColor;
    }

    public void setPrimaryProgressColor(@ColorInt int color) {
        this.primaryProgressColor = color;
        // The arc and the text share one colour, so both paints change together.
        progressPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller content side. For a 100x60 view with no padding, size is 60,
        // which gives left 20 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        float inset = strokeWidth / 2f;
        // The rectangle is inset by half the stroke because a stroke is drawn centred on the path.
        // With an 8px stroke, the 60px square from the example gives a rectangle from 24,4 to
        // 76,56, so the ring is not clipped at the edges.
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawOval(arcRect, trackPaint);
        if (progress > 0) {
            // Here -90° is 12 o'clock and a positive sweep runs clockwise. For example, progress
            // 25 gives 360 * 25 / 100 = 90°, a quarter turn to 3 o'clock.
            canvas.drawArc(arcRect, -90f, 360f * progress / MAX_PROGRESS, false, progressPaint);
        }
        if (text != null && !text.isEmpty()) {
            // Ascent is negative, so subtracting half of descent + ascent moves the baseline down.
            // With ascent -30 and descent 8, the baseline is centerY + 11, which centres the
            // glyphs vertically on the ring.
            float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, arcRect.centerX(), baseline, textPaint);
        }
    }
}
