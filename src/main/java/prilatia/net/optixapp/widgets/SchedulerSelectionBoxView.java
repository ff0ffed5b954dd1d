/*
 * Overlays a time selection on a SchedulerGridView: a tinted rectangle between pixel positions y1
 * and y2, a round thumb at each end, and time labels drawn in the grid's label column. setup()
 * attaches the grid and takes its layout params, so the overlay covers the same area, and every
 * draw and query reads geometry and paints from that grid. onDraw() records the thumb centres that
 * the thumb hit tests use, so those tests return false until the first draw. snapSelection()
 * rounds both edges to 15-minute positions.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

public class SchedulerSelectionBoxView extends View {
    /**
     * Touch radius for grabbing a thumb. The 7dp border with a 6dp fill on top leaves a 1dp ring
     * in the selection colour.
     */
    private final int THUMB_TOUCH_RADIUS = AppUtil.dpToPixel(22);
    private final int THUMB_BORDER_RADIUS = AppUtil.dpToPixel(7);
    private final int THUMB_FILL_RADIUS = AppUtil.dpToPixel(6);

    /**
     * Selection edges in the grid's pixel coordinates, top then bottom; occupied switches to the
     * grid's occupied paints instead of the selected ones.
     */
    private float y1;
    private float y2;
    private boolean occupied;
    private SchedulerGridView grid;
    private Point topThumbCenter;
    private Point bottomThumbCenter;

    private Paint thumbFillPaint;

    public SchedulerSelectionBoxView(Context context) {
        super(context);

        thumbFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        thumbFillPaint.setColor(ContextCompat.getColor(context, R.color.white_smoke));
        thumbFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        invalidate();
    }

    public void setup(SchedulerGridView grid, float y1, float y2, boolean occupied) {
        this.grid = grid;
        this.y1 = y1;
        this.y2 = y2;
        this.occupied = occupied;
        // Reuses the grid's own params object, so both views get the same size.
        setLayoutParams(grid.getLayoutParams());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (grid == null) return;

        int gridX1 = grid.getGridX1();
        int gridX2 = grid.getGridX2();
        canvas.drawRect(gridX1, y1, gridX2, y2, occupied ? grid.getSelectionPaintOccupied() : grid.getSelectionPaintSelected());

        // The top thumb sits 42dp in from the right edge and the bottom thumb 42dp in from the
        // left, on opposite sides of the selection.
        int thumbLeftMarginPx = AppUtil.dpToPixel(42);
        topThumbCenter = new Point(gridX2 - thumbLeftMarginPx, (int)y1);
        bottomThumbCenter = new Point(gridX1 + thumbLeftMarginPx, (int)y2);

        canvas.drawCircle(topThumbCenter.x, topThumbCenter.y, THUMB_BORDER_RADIUS, occupied ? grid.getSelectionPaintOccupied() : grid.getSelectionPaintSelected());
        canvas.drawCircle(bottomThumbCenter.x, bottomThumbCenter.y, THUMB_BORDER_RADIUS, occupied ? grid.getSelectionPaintOccupied() : grid.getSelectionPaintSelected());
        canvas.drawCircle(topThumbCenter.x, topThumbCenter.y, THUMB_FILL_RADIUS, thumbFillPaint);
        canvas.drawCircle(bottomThumbCenter.x, bottomThumbCenter.y, THUMB_FILL_RADIUS, thumbFillPaint);

        final Paint textPaint = occupied ? grid.getTextPaintOccupied() : grid.getTextPaintSelected();
        final Paint subtextPaint = occupied ? grid.getSubtextPaintOccupied() : grid.getSubtextPaintSelected();

        Point outPoint = new Point();

        // Labels come from the snapped thumb positions: every whole hour inside the selection in
        // the larger paint, plus the start and end in the smaller paint when they fall off the
        // hour. A selection from 9:15 to 11:00 draws 9:15, 10:00 and 11:00.
        int startMinute = grid.snappingMinutes(topThumbCenter.y);
        int endMinute = grid.snappingMinutes(bottomThumbCenter.y);
        if (startMinute % 60 == 0) {
            for (int hour = (int) Math.ceil(startMinute / 60f); hour <= (int) Math.floor(endMinute / 60f); hour++) {
                canvas.drawText(grid.snapToTime(grid.posForMinutes(hour * 60), outPoint), outPoint.x, outPoint.y, textPaint);
            }
        } else {
            canvas.drawText(grid.snapToTime(topThumbCenter.y, outPoint), outPoint.x, outPoint.y, subtextPaint);
            for (int hour = (int) Math.ceil(startMinute / 60f); hour <= (int) Math.floor(endMinute / 60f); hour++) {
                canvas.drawText(grid.snapToTime(grid.posForMinutes(hour * 60), outPoint), outPoint.x, outPoint.y, textPaint);
            }
        }

        if (endMinute % 60 > 0) {
            canvas.drawText(grid.snapToTime(bottomThumbCenter.y, outPoint), outPoint.x, outPoint.y, subtextPaint);
        }
    }

    public Point getTopThumbCenter() {
        return topThumbCenter;
    }

    public Point getBottomThumbCenter() {
        return bottomThumbCenter;
    }

    /**
     * Needs setup() first, since grid is used here without a null check.
     */
    public void snapSelection() {
        y1 = grid.snappingPosition(y1);
        y2 = grid.snappingPosition(y2);
        invalidate();
    }

    /**
     * Measures the straight-line distance from the touch to the thumb centre and counts it as a
     * hit within THUMB_TOUCH_RADIUS inclusive.
     */
    public boolean hitTestTopThumb(Point point) {
        if (point == null || topThumbCenter == null) return false;

        return Math.sqrt(Math.pow(point.x - topThumbCenter.x, 2) + Math.pow(point.y - topThumbCenter.y, 2)) <= THUMB_TOUCH_RADIUS;
    }

    public boolean hitTestBottomThumb(Point point) {
        if (point == null || bottomThumbCenter == null) return false;

        return Math.sqrt(Math.pow(point.x - bottomThumbCenter.x, 2) + Math.pow(point.y - bottomThumbCenter.y, 2)) <= THUMB_TOUCH_RADIUS;
    }

    /**
     * Inclusive rectangle test over the grid's horizontal span and the current y1 to y2.
     */
    public boolean hitTestSelectionArea(Point point) {
        if (point == null || grid == null) return false;

        return point.x >= grid.getGridX1() && point.x <= grid.getGridX2() && point.y >= y1 && point.y <= y2;
    }
}
