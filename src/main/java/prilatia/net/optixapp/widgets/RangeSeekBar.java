/*
 * Lets the user pick a sub-range of a numeric range with two draggable thumbs. The selection is
 * kept as two fractions in 0..1 with min never above max. normalizedToValue and valueToNormalized
 * convert between those fractions and values of the bounds' number type, and normalizedToScreen
 * and screenToNormalized convert between fractions and x positions. A touch picks a thumb on down,
 * moves it on each move and on up, and tells the listener on up, or also while dragging if that is
 * switched on.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.math.BigDecimal;

import prilatia.net.optixapp.R;

/**
 * A horizontal seek bar with two thumbs that select a range between an absolute minimum and
 * maximum. Values are of the number type of the bounds.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called with the selected values while a thumb is dragged (if notify-while-dragging is on)
     * and when it is released.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum Thumb { MIN, MAX }

    /**
     * Callers get back the exact objects passed to the constructor. The number type is taken from
     * the minimum alone, so every value handed out has the minimum's type.
     */
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private final NumberType numberType;
    /**
     * Both bounds are cached as doubles so the conversions do plain double arithmetic.
     */
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;

    /**
     * Fractions of the track, with 0 at the absolute minimum and 1 at the maximum. The two setters
     * keep the rule 0 <= min <= max <= 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * This is non-null only between a down that hit a thumb and the up or cancel that follows.
     * onDraw also uses it to draw that thumb larger.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMinValuePrim = absoluteMinValue.doubleValue();
        this.absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        this.numberType = NumberType.fromNumber(absoluteMinValue);

        // The track is inset by thumbRadius on both sides, so thumbs at 0 and 1 stay inside the
        // view.
        thumbRadius = dp(12);
        lineHeight = dp(3);
        // The selected range and the thumb outlines use the app's primary colour.
        int accent = ContextCompat.getColor(context, R.color.colorPrimary);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.LTGRAY);
        rangePaint.setStyle(Paint.Style.FILL);
        rangePaint.setColor(accent);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(dp(2));
        thumbStrokePaint.setColor(accent);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public void setSelectedMinValue(T value) {
        // When the bounds are equal every value maps to the same place, so min goes to the left
        // end and max to the right end.
        if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
            setNormalizedMinValue(0d);
        } else {
            // Values outside the bounds give fractions below 0 or above 1, and the setter clamps
            // them. Because min is also capped at the current max, moving the whole range right
            // needs setSelectedMaxValue first. For example, with the selection at 0.2..0.4, asking
            // for min at 0.6 leaves min at 0.4.
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMaxValue(T value) {
        if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A down away from both thumbs is not treated as a drag. If super does not
                    // consume it, this view gets no further events of that gesture.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture while a thumb is being
                    // dragged horizontally.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    setPressed(false);
                    pressedThumb = null;
                    invalidate();
                    // Release always notifies, even when notify-while-dragging already reported
                    // the same values.
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without notifying, and any value already set during moves
                // is kept.
                if (pressedThumb != null) {
                    setPressed(false);
                    pressedThumb = null;
                    invalidate();
                }
                break;
        }
        // Every event handled here is consumed, so the following moves and the up keep arriving.
        return true;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 200dp, otherwise it takes the full offered size.
        int width = (int) dp(200);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Height is one thumb diameter plus 4dp plus padding. At density 2 that is 48 + 8 = 56px
        // plus padding, and any offered size caps it.
        int height = (int) (thumbRadius * 2 + dp(4)) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;

        // The grey track runs between the thumb centres at the two ends. The coloured range is
        // then painted over it from minX to maxX.
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, linePaint);

        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, rangePaint);

        drawThumb(canvas, minX, centerY, Thumb.MIN == pressedThumb);
        drawThumb(canvas, maxX, centerY, Thumb.MAX == pressedThumb);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        // A thumb at rest is drawn 2dp smaller, so the pressed thumb grows to the full radius.
        float radius = pressed ? thumbRadius : thumbRadius - dp(2);
        canvas.drawCircle(x, y, radius, thumbPaint);
        // The outline is painted after the fill so the ring sits on top of it.
        canvas.drawCircle(x, y, radius, thumbStrokePaint);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        // The x position is clamped to 0..1 first, then the setter also clamps against the other
        // thumb, so a thumb dragged past its partner stops where the partner is.
        double value = screenToNormalized(event.getX());
        if (Thumb.MIN == pressedThumb) {
            setNormalizedMinValue(value);
        } else if (Thumb.MAX == pressedThumb) {
            setNormalizedMaxValue(value);
        }
    }

    /**
     * The thumb under the touch, or null; when both are in reach (they overlap) the one that can
     * still move towards the touch is chosen.
     */
    private Thumb evalPressedThumb(float touchX) {
        // The hit area is 1.5 thumb radii on either side of a thumb's centre.
        boolean minPressed = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbRadius * 1.5f;
        boolean maxPressed = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbRadius * 1.5f;
        if (minPressed && maxPressed) {
            // When both are in reach, a touch in the right half of the view takes MIN and one in
            // the left half takes MAX. This way two thumbs stuck at the right end can still be
            // pulled apart by the min thumb, and the reverse at the left end.
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    private void setNormalizedMinValue(double value) {
        // The value is first capped at max and then limited to 0..1, which keeps min <= max.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // The fraction is mapped linearly onto the bounds. For bounds 0..10 as Integer, 0.33 gives
        // 3.3, then 3.3 after the two-decimal rounding, then 3 after toNumber rounds it.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        // Rounded to two decimals so that integral types don't lose a unit through truncation.
        return (T) numberType.toNumber(Math.round(v * 100) / 100d);
    }

    private double valueToNormalized(T value) {
        if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    private float normalizedToScreen(double normalized) {
        float left = getPaddingLeft() + thumbRadius;
        // This is the usable track length between the two inset ends. Fraction 0 lands on the left
        // end and fraction 1 lands on the right end.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return (float) (left + normalized * width);
    }

    private double screenToNormalized(float screenX) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Before layout, or when the view is narrower than two thumbs, there is no track, so every
        // touch maps to 0.
        if (width <= 0) {
            return 0d;
        }
        double result = (screenX - getPaddingLeft() - thumbRadius) / width;
        return Math.min(1d, Math.max(0d, result));
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The number types a range can be of, to turn a double back into the bounds' type.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        static <E extends Number> NumberType fromNumber(E value) {
            // Checked in this order against the boxed classes. Any other Number subclass makes the
            // constructor fail.
            if (value instanceof Long) return LONG;
            if (value instanceof Double) return DOUBLE;
            if (value instanceof Integer) return INTEGER;
            if (value instanceof Float) return FLOAT;
            if (value instanceof Short) return SHORT;
            if (value instanceof Byte) return BYTE;
            if (value instanceof BigDecimal) return BIG_DECIMAL;
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        Number toNumber(double value) {
            switch (this) {
                case LONG:
                    // Integral types are rounded rather than truncated. Byte and short values are
                    // rounded and then cast, so values beyond their range wrap.
                    return Math.round(value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) Math.round(value);
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return (short) Math.round(value);
                case BYTE:
                    return (byte) Math.round(value);
                case BIG_DECIMAL:
                    return BigDecimal.valueOf(value);
            }
            // The switch has a case for every constant; Java still requires this statement after
            // it, since a switch does not count as returning on every path.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
}
