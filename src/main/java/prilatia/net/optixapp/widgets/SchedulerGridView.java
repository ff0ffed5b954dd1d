/*
 * Draws a vertical day timeline: hour labels down a left column, horizontal grid lines, hatched
 * blocks for occupied time, coloured stripes with optional names for bookings, and opening and
 * closing captions above and below the grid. setup() merges the booking intervals and sizes the
 * view. onDraw() then derives the grid geometry (gridX1, gridX2, gridY2, labelX, labelOffsetY)
 * that the getters and snapping methods reuse, so those values stay zero until the first draw.
 * Each hour spans intervalHeight pixels, and snapping works in 15-minute steps of
 * subIntervalHeight. The paint getters let an overlay draw with matching colours and text sizes.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.utilities.AppUtil;

public class SchedulerGridView extends View {
    /**
     * Visible range in minutes from midnight; setup() rounds both outward to multiples of 15, and
     * the defaults cover a whole day.
     */
    private int startMinute = 0;
    private int endMinute = 1440;
    private boolean showOpeningLabel = true;
    private boolean showClosingLabel = true;
    /**
     * Pixel geometry of the grid: gridX1, gridX2, gridY2, labelX and labelOffsetY are written only
     * by onDraw(), while gridY1, intervalHeight and subIntervalHeight are set once in the
     * constructor.
     */
    private int gridX1;
    private int gridX2;
    private int labelX;
    private int labelOffsetY;
    private float gridY1;
    private float gridY2;
    private float intervalHeight;
    private float subIntervalHeight;

    /**
     * Merged occupied intervals, including two sentinel entries that extend the occupied area from
     * the top of the view to the start and from the end to Integer.MAX_VALUE.
     */
    private ArrayList<SchedulerItemInfo> scheduleOccupyItems = new ArrayList<>();
    /**
     * The caller's original booking items, kept unmerged so each can show its own stripe, colour
     * and name.
     */
    private ArrayList<SchedulerItemInfo> scheduleStripeItems = new ArrayList<>();

    private final int hPadding = (int) getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);

    private int textSizeOnScreen = 0;

    private final Paint gridPaint;
    private final Paint textPaint;
    private final Paint textPaintSelected;
    private final Paint textPaintOccupied;
    private final Paint subtextPaint;
    private final Paint subtextPaintSelected;
    private final Paint subtextPaintOccupied;
    private final Paint selectionPaintSelected;
    private final Paint selectionPaintOccupied;
    private final Paint openClosedTextPaint;
    private final Paint nameLabelTextPaint;
    private final Paint whitePaint;

    public SchedulerGridView(Context context) {
        super(context);

        gridPaint = newPaint(ContextCompat.getColor(context, R.color.black_grid_line));

        textPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_secondary),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()),
                Paint.Align.RIGHT);
        textPaintSelected = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_selected),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()),
                Paint.Align.RIGHT);
        textPaintOccupied = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_occupied),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()),
                Paint.Align.RIGHT);

        subtextPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_secondary),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()),
                Paint.Align.RIGHT);
        subtextPaintSelected = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_selected),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()),
                Paint.Align.RIGHT);
        subtextPaintOccupied = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_occupied),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()),
                Paint.Align.RIGHT);
        selectionPaintSelected = newPaint(ContextCompat.getColor(context, R.color.scheduler_area_selected));
        selectionPaintOccupied = newPaint(ContextCompat.getColor(context, R.color.scheduler_area_occupied));
        openClosedTextPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_quaternary),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()),
                Paint.Align.CENTER);
        openClosedTextPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        nameLabelTextPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_tertiary),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()),
                Paint.Align.LEFT);

        whitePaint = newPaint(ContextCompat.getColor(context, R.color.white));
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(AppUtil.dpToPixel(2));

        // Pixel height of sample text with an ascender and a descender. An hour row is four such
        // heights tall but never less than 56dp, so a 12px text height gives max(48px, 56dp).
        Rect rect = new Rect();
        subtextPaint.getTextBounds("Qq", 0, 2, rect);
        textSizeOnScreen = rect.height();
        intervalHeight = Math.max(textSizeOnScreen * 60 / 15, AppUtil.dpToPixelFloat(56));
        // Top margin above the first grid line; the opening caption is centred inside it, and
        // setup() adds the same height again below the last line for the closing caption.
        gridY1 = AppUtil.dpToPixelFloat(44);
        // Height of one 15-minute step, the unit used by all snapping.
        subIntervalHeight = intervalHeight / 4;
    }

    /**
     * Sets the visible range and the occupied times, then resizes the view through RelativeLayout
     * params that match the parent's width.
     */
    public void setup(int startMinute, int endMinute, boolean showOpeningLabel, boolean showClosingLabel, ArrayList<SchedulerItemInfo> scheduleOccupyItems, int minHeight) {
        // Rounds outward to the quarter hour: a start of 545 becomes 540 (36.33 floored to 36,
        // times 15), and an end of 1010 becomes 1020.
        this.startMinute = (int)(Math.floor(startMinute / 15f) * 15);
        this.endMinute = (int)(Math.ceil(endMinute / 15f) * 15);

        this.showOpeningLabel = showOpeningLabel;
        this.showClosingLabel = showClosingLabel;

        // Flatten the schedule
        this.scheduleOccupyItems.clear();

        // The sentinels below use the unrounded arguments, because the parameters shadow the
        // fields. A start of -1 and an end of Integer.MAX_VALUE tell onDraw() to fill up to the
        // top and bottom edges of the view.
        SchedulerItemInfo item;

        // Start from dummy start
        item = new SchedulerItemInfo(-1, startMinute);
        this.scheduleOccupyItems.add(item);

        // Add dummy infinity end
        item = new SchedulerItemInfo(endMinute, Integer.MAX_VALUE);
        this.scheduleOccupyItems.add(item);

        // Add in or concatenate items
        for (SchedulerItemInfo targetItem : scheduleOccupyItems) {
            // Iterates the caller's list (the parameter, not the field). An incoming interval that
            // overlaps or touches stored ones is merged into the first match in place; later
            // matches are folded into it and removed, with i-- so the shifted next element is not
            // skipped. Example: stored 540-600 and 660-720 with incoming 600-660 widens the first
            // to 540-660, then absorbs 660-720 to give 540-720.
            SchedulerItemInfo concatenatedItem = null;
            for (int i = 0; i < this.scheduleOccupyItems.size(); i++) {
                SchedulerItemInfo crossingItem = this.scheduleOccupyItems.get(i);
                if (targetItem.startTimeMinutes <= crossingItem.endTimeMinutes &&
                        targetItem.endTimeMinutes >= crossingItem.startTimeMinutes) {
                    if (concatenatedItem == null) {
                        // No item concatenated yet
                        crossingItem.startTimeMinutes = Math.min(crossingItem.startTimeMinutes, targetItem.startTimeMinutes);
                        crossingItem.endTimeMinutes = Math.max(crossingItem.endTimeMinutes, targetItem.endTimeMinutes);
                        concatenatedItem = crossingItem;
                        AppUtil.debug("Concat with " + i + ": " + crossingItem.startTimeMinutes + " - " + crossingItem.endTimeMinutes);
                    } else {
                        // Update concatenated item and remove the crossing item again
                        concatenatedItem.startTimeMinutes = Math.min(
                                Math.min(concatenatedItem.startTimeMinutes, targetItem.startTimeMinutes),
                                crossingItem.startTimeMinutes
                        );
                        concatenatedItem.endTimeMinutes = Math.max(
                                Math.max(concatenatedItem.endTimeMinutes, targetItem.endTimeMinutes),
                                crossingItem.endTimeMinutes
                        );
                        this.scheduleOccupyItems.remove(i);
                        i--;
                    }
                }
            }
            // A disjoint interval is stored as a fresh copy, so later in-place merges alter the
            // copy and not the caller's item.
            if (concatenatedItem == null) {
                // No concatenation, adding in the item as it is
                item = new SchedulerItemInfo(targetItem.startTimeMinutes, targetItem.endTimeMinutes);
                this.scheduleOccupyItems.add(item);
            }
        }

        // Prepare stripes
        this.scheduleStripeItems.clear();
        // Unqualified scheduleOccupyItems here is the parameter, so stripes come from the caller's
        // unmerged bookings. An item whose end equals another item's start is flagged, so onDraw()
        // draws a white separator at its bottom edge; for example, 540-600 followed by 600-660
        // flags the first.
        for (SchedulerItemInfo targetItem : scheduleOccupyItems) {
            for (int i = 0; i < scheduleOccupyItems.size(); i++) {
                SchedulerItemInfo concatenatedItem = scheduleOccupyItems.get(i);
                if (targetItem.endTimeMinutes == concatenatedItem.startTimeMinutes) {
                    targetItem.setHasBookingAfter(true); // Partition line between two bookings
                    break;
                }
            }
            this.scheduleStripeItems.add(targetItem);
        }


        // Update the height of view to fit the scheduler layout
        int scheduleHeight = Math.max(minHeight, (int)(intervalHeight * ((this.endMinute - this.startMinute) / 60f) + gridY1 * 2));
        // The height is the range in hours times intervalHeight, plus gridY1 above and below, but
        // never less than minHeight; 540-1020 with a 56px hour and a 44px margin gives 8*56+88 =
        // 536px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, scheduleHeight);
        setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Redraws because onDraw() derives gridX2 from getWidth() and the bottom sentinel fill
        // from getHeight().
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ArrayList<String> labels = new ArrayList<>();
        int labelsWidth = 0;
        int labelsHeight = 0;

        Context context = getContext();

        // Whole hours inside the range: 525-1005 gives hours 9 to 16. The partial ends are
        // labelled separately in the smaller subtext paint.
        int firstHour = (int) Math.ceil(startMinute / 60f);
        int lastHour = (int) Math.floor(endMinute / 60f);
        // Measure the size of labels
        for (int hour = firstHour; hour <= lastHour; hour++)
        {
            Rect measureRect = new Rect();
            String label = AppUtil.timeString(context, hour * 60);
            textPaint.getTextBounds(label, 0, label.length(), measureRect);
            if (measureRect.width() > labelsWidth) labelsWidth = measureRect.width();
            if (measureRect.height() > labelsHeight) labelsHeight = measureRect.height();
            labels.add(label);
        }

        // The grid starts after the widest hour label plus padding on both sides. Labels are
        // right-aligned at labelX, so they end one padding before the grid, and labelOffsetY drops
        // each baseline a quarter of the tallest label's height below its line.
        gridX1 = hPadding * 2 + labelsWidth;
        gridX2 = getWidth();
        gridY2 = gridY1 + (int) (intervalHeight * ((endMinute - startMinute) / 60f));
        labelX = hPadding + labelsWidth;
        labelOffsetY = labelsHeight / 4;

        // Draw busy/occupied area
        if (scheduleOccupyItems.size() > 0) {
            // A repeating bitmap shader tiles the booked pattern across every occupied rectangle.
            Bitmap pattern = BitmapFactory.decodeResource(context.getResources(), R.drawable.ass_bg_booked);
            BitmapShader patternShader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(patternShader);

            for (SchedulerItemInfo scheduleItem : scheduleOccupyItems) {
                if (scheduleItem.startTimeMinutes > endMinute || scheduleItem.endTimeMinutes < startMinute) continue; // Ignore items out of range

                // Sentinel edges extend to the view's top (start -1) and bottom (end
                // Integer.MAX_VALUE). Other edges are clamped to the range and converted at
                // intervalHeight per hour; with a start of 540 and 56px per hour, minute 630 maps
                // to gridY1 + 84.
                float y1 = scheduleItem.startTimeMinutes < 0
                        ? 0
                        : gridY1 + (Math.max(startMinute, scheduleItem.startTimeMinutes) - startMinute) / 60f * intervalHeight;
                float y2 = scheduleItem.endTimeMinutes == Integer.MAX_VALUE
                        ? getHeight()
                        : gridY1 + (Math.min(endMinute, scheduleItem.endTimeMinutes) - startMinute) / 60f * intervalHeight;

                canvas.drawRect(gridX1, y1, gridX2, y2, paint);

                // Draw grid lines for holding points
                if (Math.max(startMinute, scheduleItem.startTimeMinutes) % 60 > 0 &&
                        scheduleItem.startTimeMinutes >= 0 && scheduleItem.startTimeMinutes != endMinute) {
                    canvas.drawLine(gridX1, y1, gridX2, y1, gridPaint);
                }
                if (Math.min(endMinute, scheduleItem.endTimeMinutes) % 60 > 0 &&
                        scheduleItem.endTimeMinutes < Integer.MAX_VALUE && scheduleItem.endTimeMinutes != startMinute) {
                    canvas.drawLine(gridX1, y2, gridX2, y2, gridPaint);
                }
            }
        }

        // Draw gridlines top to bottom
        if (startMinute < firstHour * 60) {
            canvas.drawText(AppUtil.timeString(context, startMinute), labelX, gridY1 + labelOffsetY, subtextPaint);
            canvas.drawLine(gridX1, gridY1, gridX2, gridY1, gridPaint);
        }

        // Each hour line is placed relative to startMinute, so 10:00 with a start of 540 lands one
        // intervalHeight below gridY1.
        for (int hour = firstHour; hour <= lastHour; hour++)
        {
            float y = gridY1 + (hour * 60 - startMinute)
                    / 60f * intervalHeight;
            String label = labels.get(hour - firstHour);
            canvas.drawText(label, labelX, y + labelOffsetY, textPaint);
            canvas.drawLine(gridX1, y, gridX2, y, gridPaint);
        }

        if (endMinute > lastHour * 60) {
            canvas.drawText(AppUtil.timeString(context, endMinute), labelX, gridY2 + labelOffsetY, subtextPaint);
            canvas.drawLine(gridX1, gridY2, gridX2, gridY2, gridPaint);
        }

        // The captions are centred horizontally over the grid and vertically within the gridY1
        // margin, above the first line or below the last.
        if (showOpeningLabel) {
            String openText = getContext().getString(R.string.scheduler_open);
            canvas.drawText(openText,
                    (gridX2 - gridX1) / 2 + gridX1,
                    gridY1 / 2 + labelOffsetY,
                    openClosedTextPaint);
        }
        if (showClosingLabel) {
            String closeText = getContext().getString(R.string.scheduler_closed);
            canvas.drawText(closeText,
                    (gridX2 - gridX1) / 2 + gridX1,
                    gridY2 + gridY1 / 2 + labelOffsetY,
                    openClosedTextPaint);
        }

        // Draw colored stripe for bookings on the left side
        if (scheduleStripeItems.size() > 0) {
            // Stripes are 4dp wide at the grid's left edge. Bookings of zero height are skipped,
            // so no stripe, separator or name is drawn for them.
            int stripeX1 = gridX1 + AppUtil.dpToPixel(4);
            for (SchedulerItemInfo scheduleItem : scheduleStripeItems) {
                if (!scheduleItem.showLeftStrip) continue;
                if (scheduleItem.startTimeMinutes > endMinute || scheduleItem.endTimeMinutes < startMinute) continue; // Ignore items out of range

                float y1 = gridY1 + (Math.max(startMinute, scheduleItem.startTimeMinutes) - startMinute) / 60f * intervalHeight;
                float y2 = gridY1 + (Math.min(endMinute, scheduleItem.endTimeMinutes) - startMinute) / 60f * intervalHeight;
                if (y1 == y2) continue; // Ignore bookings with zero length

                Paint paint = newPaint(scheduleItem.leftStripeColor);
                canvas.drawRect(gridX1, y1, stripeX1, y2, paint);

                if (scheduleItem.hasBookingAfter) {
                    // Drawn 1dp above the bottom, so the 2dp white stroke stays inside this
                    // booking rather than the next.
                    canvas.drawLine(gridX1, y2 - AppUtil.dpToPixel(1), gridX2, y2 - AppUtil.dpToPixel(1), whitePaint);
                }

                // Names need both parts and the feature flag, and are ellipsized to the grid width
                // less 30dp. For bookings no taller than a quarter hour, the baseline sits a third
                // of the text height above the quarter mark, otherwise a third below it; with a
                // 56px hour and 12px text, that is 14-4 = 10px or 14+4 = 18px below y1.
                if (scheduleItem.firstName != null && scheduleItem.lastName != null
                        && Features.with(context).hasFeature("feature.booking_name")) {
                    String Text = createEllipsizedText(nameLabelTextPaint, scheduleItem.firstName + " " + scheduleItem.lastName, gridX2 - gridX1 - AppUtil.dpToPixel(30)).toString();
                    // Shift the name label up for short bookings, down otherwise
                    if (y2 - y1 <= intervalHeight / 4) {
                        canvas.drawText(Text,
                                gridX1 + AppUtil.dpToPixel(10),
                                y1 + intervalHeight / 4 - textSizeOnScreen / 3,
                                nameLabelTextPaint);
                    } else {
                        canvas.drawText(Text,
                                gridX1 + AppUtil.dpToPixel(10),
                                y1 + intervalHeight / 4 + textSizeOnScreen / 3,
                                nameLabelTextPaint);
                    }
                }
            }

        }
    }

    /**
     * Cuts the text at the end with an ellipsis so it fits within maxWidth pixels.
     */
    private CharSequence createEllipsizedText(Paint paint, String text, int maxWidth) {
        return TextUtils.ellipsize(text, new TextPaint(paint), maxWidth, TextUtils.TruncateAt.END);
    }

    private Paint newTextPaint(int color, int textSize, Paint.Align textAlign) {
        Paint paint = newPaint(color);
        paint.setTextAlign(textAlign);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Base for every paint here: anti-aliased, dithered, one colour.
     */
    private Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        return paint;
    }

    /**
     * The text and selection paints are exposed so an overlay can match the grid's colours and
     * sizes.
     */
    public Paint getGridPaint() {
        return gridPaint;
    }
    public Paint getTextPaint() {
        return textPaint;
    }
    public Paint getTextPaintSelected() {
        return textPaintSelected;
    }
    public Paint getTextPaintOccupied() {
        return textPaintOccupied;
    }
    public Paint getSubtextPaint() {
        return subtextPaint;
    }
    public Paint getSubtextPaintSelected() {
        return subtextPaintSelected;
    }
    public Paint getSubtextPaintOccupied() {
        return subtextPaintOccupied;
    }
    public Paint getSelectionPaintSelected() {
        return selectionPaintSelected;
    }
    public Paint getSelectionPaintOccupied() {
        return selectionPaintOccupied;
    }

    /**
     * gridX1, gridX2, gridY2 and labelX are computed in onDraw() and read 0 until the view has
     * drawn once.
     */
    public int getGridX1() {
        return gridX1;
    }

    public int getGridX2() {
        return gridX2;
    }

    public float getGridY1() {
        return gridY1;
    }

    public float getGridY2() {
        return gridY2;
    }

    public float getIntervalHeight() {
        return intervalHeight;
    }

    public float getSubIntervalHeight() {
        return subIntervalHeight;
    }

    public int getLabelX() {
        return labelX;
    }

    /**
     * Rounds a pixel y to the nearest 15-minute step from gridY1. With gridY1 44, 14px steps and a
     * start of 540, y = 80 gives round(2.57) = 3 steps, which is minute 585; positions above the
     * grid give minutes before startMinute.
     */
    public int snappingMinutes(float y) {
        return Math.round((y - gridY1) / subIntervalHeight) * 15 + startMinute;
    }

    /**
     * Uses the same rounding as snappingMinutes() but returns the pixel y of the step, so 80
     * becomes 44 + 3*14 = 86.
     */
    public float snappingPosition(float y) {
        return Math.round((y - gridY1) / subIntervalHeight) * subIntervalHeight + gridY1;
    }

    /**
     * Snaps y to a minute, writes into outPoint where that minute's label belongs in the label
     * column (labelX plus the grid's baseline offset) and returns the formatted time. It relies on
     * labelX and labelOffsetY from the last draw.
     */
    public String snapToTime(int y, Point outPoint) {
        int minute = snappingMinutes(y);
        outPoint.set(labelX, (int)((minute - startMinute) / 60f * intervalHeight + gridY1 + labelOffsetY));
        return AppUtil.timeString(getContext(), minute);
    }

    /**
     * Inverse of snappingMinutes() without rounding to steps; the pixel result is truncated to an
     * int.
     */
    public int posForMinutes(int minutes) {
        return (int)((minutes - startMinute) / 60f * intervalHeight + gridY1);
    }

    /**
     * Half-open overlap test against the merged intervals, so ranges that only touch a block are
     * free. Because of the sentinels, anything reaching before the setup start or past the setup
     * end counts as occupied: with a sentinel ending at 540, the range 540-600 is free and 530-600
     * is not.
     */
    public boolean rangeOccupied(int startMinutes, int endMinutes) {
        for (SchedulerItemInfo scheduleItem : scheduleOccupyItems) {
            if (!(startMinutes >= scheduleItem.endTimeMinutes || endMinutes <= scheduleItem.startTimeMinutes)) {
                return true;
            }
        }
        return false;
    }
}
