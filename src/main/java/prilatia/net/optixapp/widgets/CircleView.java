package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle as large as the view allows, with an optional ring of the stroke paint around
 * it (the ring is strokeWidthPx wide and lies inside the view's bounds).
 */
public class CircleView extends View {

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final int strokeWidthPx;

    public CircleView(Context context, Paint fillPaint) {
        this(context, fillPaint, null, 0);
    }

    public CircleView(Context context, Paint fillPaint, Paint strokePaint, int strokeWidthPx) {
        super(context);
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
        this.strokeWidthPx = strokeWidthPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (strokePaint != null && strokeWidthPx > 0) {
            canvas.drawCircle(cx, cy, radius, strokePaint);
            radius -= strokeWidthPx;
        }
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
    }
}
