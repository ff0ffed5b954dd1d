/*
 * Draws a light gray dot for every progress step from 0 to getMax(), spaced across the width left
 * between start and end padding, then lets the seek bar draw its own track and thumb over them.
 * Each constructor calls init, which builds the one Paint that every onDraw reuses.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import prilatia.net.optixapp.utilities.AppUtil;

public class SegmentedSeekBar extends AppCompatSeekBar {
    private Paint progressPaint;

    public SegmentedSeekBar(Context context) {
        super(context);
        init();
    }

    public SegmentedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setColor(Color.LTGRAY);
        progressPaint.setStrokeWidth(2);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int y = getHeight()/2;

        int innersWidth = getWidth() - getPaddingEnd() - getPaddingStart();

        // Float division, so the step spacing keeps its fraction: 300 px of inner width with max 7
        // gives 42.86. With a max of 0 only the first dot is drawn, so dX is not used.
        float dX = (float) innersWidth / getMax();

        for (int i = 0; i <= getMax(); i++){
            int padding = getPaddingStart();
            int x;

            // The first dot is shifted one extra dpToPixel(1) to the right of the others; later
            // steps use the truncated step offset, so with dX at 42.86, step 7 lands at padding +
            // 300.
            if(i == 0) x = padding + AppUtil.dpToPixel(1);
            else x = (int) (i * dX) + padding;
            canvas.drawCircle(x + AppUtil.dpToPixel(1) + 1, y, AppUtil.dpToPixel(1), progressPaint);
        }
        super.onDraw(canvas);
    }
}
