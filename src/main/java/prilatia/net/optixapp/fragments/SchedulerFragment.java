/*
 * Shows a time grid inside a scroll view with a draggable selection box on top, so the user can
 * pick a start and end time in minutes. setup passes the visible range, schedule items and booking
 * limits to the grid view. On ACTION_DOWN, the scroll view's touch listener decides whether the
 * gesture drags the top thumb, the bottom thumb, the whole box, or just scrolls. Drags go through
 * adjustSelection, which clamps pixel positions to the grid, converts them to snapped minutes,
 * checks them against occupied ranges and length limits, and reports changes through the callback.
 * When the dragged edge leaves the viewport, a Handler re-runs adjustSelection every 30 ms to keep
 * the scroll going.
 */
package prilatia.net.optixapp.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.SchedulerGridView;
import prilatia.net.optixapp.widgets.SchedulerSelectionBoxView;

public class SchedulerFragment extends Fragment {

    private View view;
    private SchedulerGridView schedulerGridView;
    private SchedulerSelectionBoxView schedulerSelectionBoxView;
    private ScrollView scrollView;
    private RelativeLayout scrollViewContentLayout;

    // input
    private SchedulerFragmentCallback callback;

    /**
     * Visible grid range in minutes from midnight; the defaults span the whole day, 0 to 1440.
     */
    private int fromTime = 0; // 12:00 AM
    private int toTime = 24 * 60; // 12:00 AM
    /**
     * Last selection reported to the callback, compared against new values so the callback fires
     * only when the minutes actually change.
     */
    private int selectionFromTime = 0; // 12:00 AM
    private int selectionToTime = 0; // 12:00 AM
    private boolean showOpenLabel = true;
    private boolean showCloseLabel = true;
    private ArrayList<SchedulerItemInfo> scheduleItems = new ArrayList<>();
    /**
     * Selections shorter than minBookingMinutes are flagged as errors; a maxBookingMinutes of 0 or
     * less disables the upper limit in the touch paths.
     */
    private int minBookingMinutes = 15;
    private int maxBookingMinutes = 0;

    // touch event variables
    enum TouchObj {
        NONE,
        SCROLL_VIEW,
        TOP_THUMB,
        BOTTOM_THUMB,
        SELECTION_AREA
    }

    private TouchObj touchObj;
    /**
     * Stored in content coordinates (event y plus scrollY), so the drag delta stays correct while
     * the scroll view moves underneath the finger.
     */
    private int touchStartY;
    /**
     * Thumb centres captured at ACTION_DOWN; every move sets positions to these start values plus
     * the total delta, not incrementally.
     */
    private int touchStartObjY1;
    private int touchStartObjY2;
    /**
     * Being static, it is shared by all instances of this fragment; non-null means an autoscroll
     * loop is pending, so it also serves as the running flag.
     */
    private static Handler touchAutoScrollHandler;
    private int touchMoveDirection = 0; // 0: no movement, 1: forward (down), -1: backward (up)
    /**
     * Furthest position reached in the current direction; the direction flips only after moving at
     * least 1 px back from it.
     */
    private float touchMoveInDirectionLastY = 0;
    /**
     * A touch counts as a tap when it is released within 200 ms and within 2 dp of this screen
     * point.
     */
    private Point touchTapDetectStartPoint;
    private long touchTapDetectStartTime;
    /**
     * Step between the last two drag deltas; each autoscroll tick adds it again so the scroll
     * continues at the finger's last speed.
     */
    private int touchAutoScrollEventDeltaY;
    private int touchAutoScrollEventLastTranslateY;

    /**
     * Stores the requested visibility in the arguments; onCreateView applies it only if it is one
     * of the three View constants.
     */
    public static SchedulerFragment instance(int visibility) {
        Bundle args = new Bundle();
        args.putInt("viewVisibility", visibility);

        SchedulerFragment instance = new SchedulerFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_scheduler, container, false);

        if (getArguments() != null) {
            // -1 is the fallback when no value was given and is rejected by the check below,
            // leaving the layout's own visibility.
            int visibility = getArguments().getInt("viewVisibility", -1);
            if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
                view.setVisibility(visibility);
            }
        }

        return view;
    }

    public void setup(int fromTime, int toTime, int selectionFromTime, int selectionToTime, boolean showOpenLabel, boolean showCloseLabel, ArrayList<SchedulerItemInfo> scheduleItems, int minBookingMinutes, int maxBookingMinutes, SchedulerFragmentCallback callback) {
        this.callback = callback;
        // round the visible range outwards to 15-minute steps
        this.fromTime = (int) (Math.floor(fromTime / 15f) * 15);
        this.toTime = (int) (Math.ceil(toTime / 15f) * 15);
        this.minBookingMinutes = minBookingMinutes;
        this.maxBookingMinutes = maxBookingMinutes;
        this.showOpenLabel = showOpenLabel;
        this.showCloseLabel = showCloseLabel;
        // Copies into a fresh list so the items added below do not change the caller's list; a
        // null list is treated as empty.
        this.scheduleItems = new ArrayList<>();
        if (scheduleItems != null) {
            for (SchedulerItemInfo item : scheduleItems) {
                this.scheduleItems.add(item);
            }
        }
        // If the selection starts before the range, the range is widened to include it and the gap
        // up to the given fromTime is added as an extra schedule item; e.g. range 480 and
        // selection 450 add the item (450, 480).
        if (this.fromTime > selectionFromTime) {
            SchedulerItemInfo item = new SchedulerItemInfo(selectionFromTime, fromTime);
            this.fromTime = selectionFromTime;
            this.scheduleItems.add(item);
        }
        if (this.toTime < selectionToTime) {
            SchedulerItemInfo item = new SchedulerItemInfo(toTime, selectionToTime);
            this.toTime = selectionToTime;
            this.scheduleItems.add(item);
        }
        // scrollView is assigned only in onActivityCreated; before that the values are just
        // stored, the selection box is not set up and the callback is not called.
        if (scrollView != null) {
            // Any running autoscroll is stopped first so it cannot move the box after it has been
            // rebuilt.
            stopAutoscroll();
            schedulerGridView.setup(this.fromTime, this.toTime, showOpenLabel, showCloseLabel, this.scheduleItems, scrollView.getHeight());
            // An error is reported here when the range overlaps an occupied item or is shorter
            // than the minimum.
            boolean error = schedulerGridView.rangeOccupied(selectionFromTime, selectionToTime) || selectionToTime - selectionFromTime < minBookingMinutes;
            this.selectionFromTime = selectionFromTime;
            this.selectionToTime = selectionToTime;
            schedulerSelectionBoxView.setup(schedulerGridView, schedulerGridView.posForMinutes(selectionFromTime), schedulerGridView.posForMinutes(selectionToTime), error);
            // The callback must be non-null by this point, since it is called unconditionally.
            callback.selectionDidChange(selectionFromTime, selectionToTime, !error);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds the content views here because getView() is only available once onCreateView has
        // returned.
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        scrollViewContentLayout = (RelativeLayout) getView().findViewById(R.id.scrollViewContentLayout);

        schedulerGridView = new SchedulerGridView(getActivity());
        schedulerSelectionBoxView = new SchedulerSelectionBoxView(getActivity());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        schedulerGridView.setLayoutParams(layoutParams);
        // The grid is added before the box, so the box is drawn above it in the RelativeLayout.
        scrollViewContentLayout.addView(schedulerGridView);
        schedulerSelectionBoxView.setLayoutParams(layoutParams);
        scrollViewContentLayout.addView(schedulerSelectionBoxView);

        schedulerGridView.setup(fromTime, toTime, showOpenLabel, showCloseLabel, scheduleItems, scrollView.getHeight());

        // Returning true consumes the event during a drag; returning false lets the ScrollView
        // scroll normally.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int scrollY = scrollView.getScrollY();
                    Point touchPoint = new Point((int) event.getX(), (int) event.getY() + scrollY);
                    touchStartY = touchPoint.y;
                    touchMoveDirection = 0;
                    touchTapDetectStartTime = System.currentTimeMillis();
                    touchTapDetectStartPoint = new Point((int) event.getX(), (int) event.getY());

                    // Hit tests run in this order, so a thumb wins wherever it overlaps the
                    // selection area.
                    if (schedulerSelectionBoxView.hitTestTopThumb(touchPoint)) {
                        touchObj = TouchObj.TOP_THUMB;
                        touchStartObjY1 = schedulerSelectionBoxView.getTopThumbCenter().y;
                        touchStartObjY2 = schedulerSelectionBoxView.getBottomThumbCenter().y;
                    } else if (schedulerSelectionBoxView.hitTestBottomThumb(touchPoint)) {
                        touchObj = TouchObj.BOTTOM_THUMB;
                        touchStartObjY1 = schedulerSelectionBoxView.getTopThumbCenter().y;
                        touchStartObjY2 = schedulerSelectionBoxView.getBottomThumbCenter().y;
                    } else if (schedulerSelectionBoxView.hitTestSelectionArea(touchPoint)) {
                        touchObj = TouchObj.SELECTION_AREA;
                        touchStartObjY1 = schedulerSelectionBoxView.getTopThumbCenter().y;
                        touchStartObjY2 = schedulerSelectionBoxView.getBottomThumbCenter().y;
                    } else {
                        // Clicked on a non-touchable area, pass the event to parent
                        touchObj = TouchObj.SCROLL_VIEW;
                    }
                } else if (touchObj != TouchObj.SCROLL_VIEW) {
                    // A drag is in progress: every event feeds the total delta since ACTION_DOWN
                    // into adjustSelection.
                    if (touchObj != TouchObj.NONE) {
                        int scrollY = scrollView.getScrollY();
                        Point touchPoint = new Point((int) event.getX(), (int) event.getY() + scrollY);
                        int deltaY = touchPoint.y - touchStartY;
                        adjustSelection(deltaY, event);

                        // Any event other than a move, such as up or cancel, ends the drag: the
                        // box snaps to the grid and autoscroll stops.
                        if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            touchObj = TouchObj.NONE;
                            schedulerSelectionBoxView.snapSelection();
                            stopAutoscroll();
                        }
                    } else {
                        // Later events of a drag that has already ended only make sure autoscroll
                        // is stopped.
                        stopAutoscroll();
                    }

                    return true;
                }

                // case: act as a free scroll view
                // case: last tap (touch up) to execute "tap to move area to position" action
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only gestures that started outside the box reach here; a short, nearly still
                    // release counts as a tap that moves the box.
                    if (System.currentTimeMillis() - touchTapDetectStartTime <= 200) {
                        if (Math.sqrt(Math.pow(event.getX() - touchTapDetectStartPoint.x, 2)
                                + Math.pow(event.getY() - touchTapDetectStartPoint.y, 2)) <= AppUtil.dpToPixel(2f)) {
                            // Perform the touch move to another location action

                            if (schedulerSelectionBoxView.getBottomThumbCenter() == null || schedulerSelectionBoxView.getTopThumbCenter() == null) {
                                return false;
                            }

                            // The duration of selection area should not be changed.
                            // Adjust the top thumb first then adjust with the bottom thumb correspondingly.

                            int scrollY = scrollView.getScrollY();
                            // Places the top thumb at the tapped content position and keeps the
                            // box height. Example: thumbs at 300 and 420, a tap at 900 and gridY2
                            // 950 give y2 = 1020, which is clamped to 950 and so y1 = 830.
                            float y1 = (int) event.getY() + scrollY;
                            y1 = Math.max(y1, schedulerGridView.getGridY1());
                            y1 = Math.min(y1, schedulerGridView.getGridY2());
                            float y2 = schedulerSelectionBoxView.getBottomThumbCenter().y + y1 - schedulerSelectionBoxView.getTopThumbCenter().y;

                            if (y2 > schedulerGridView.getGridY2()) {
                                y2 = schedulerGridView.getGridY2();
                                y1 = y2 - (schedulerSelectionBoxView.getBottomThumbCenter().y - schedulerSelectionBoxView.getTopThumbCenter().y);
                            }

                            // Unlike a drag, a tap snaps both positions before drawing, so the box
                            // jumps straight to grid lines.
                            float snappedY1 = schedulerGridView.snappingPosition(y1);
                            float snappedY2 = schedulerGridView.snappingPosition(y2);
                            int fromTime = schedulerGridView.snappingMinutes(snappedY1);
                            int toTime = schedulerGridView.snappingMinutes(snappedY2);

                            // Invalid if the range overlaps an occupied item, is shorter than the
                            // minimum, or is longer than a positive maximum.
                            boolean error = schedulerGridView.rangeOccupied(fromTime, toTime)
                                    || (toTime - fromTime < minBookingMinutes)
                                    || ((maxBookingMinutes > 0) && (toTime - fromTime > maxBookingMinutes));
                            if (selectionFromTime == fromTime && selectionToTime == toTime) {
                                schedulerSelectionBoxView.setup(schedulerGridView, snappedY1, snappedY2, error);
                            } else {
                                selectionFromTime = fromTime;
                                selectionToTime = toTime;
                                schedulerSelectionBoxView.setup(schedulerGridView, snappedY1, snappedY2, error);
                                callback.selectionDidChange(selectionFromTime, selectionToTime, !error);
                            }
                        }
                    }
                }

                // Plain scroll gestures and taps end here; returning false leaves the scrolling to
                // the ScrollView.
                stopAutoscroll();
                return false;
            }
        });
    }

    // --------------------------------------------------------------------------------------------

    private void adjustSelection(int deltaY) {
        // Used by the autoscroll runnable; the null event skips direction tracking and never
        // starts another handler.
        adjustSelection(deltaY, null);
    }

    /**
     * Computes new thumb positions from the drag delta, updates the box and the callback, tracks
     * the drag direction, then starts, continues or cancels autoscroll.
     */
    private void adjustSelection(int deltaY, MotionEvent event) {
        float y1 = 0;
        float y2 = 0;

        if (touchObj == TouchObj.TOP_THUMB) {
            y2 = touchStartObjY2;
            y1 = touchStartObjY1 + deltaY;
            y1 = Math.min(y1, y2 - schedulerGridView.getSubIntervalHeight()); // keep at least one sub-interval above the bottom thumb
            // This clamp is applied last, so the grid top wins over the minimum gap if the two
            // conflict.
            y1 = Math.max(y1, schedulerGridView.getGridY1());
        } else if (touchObj == TouchObj.BOTTOM_THUMB) {
            y1 = touchStartObjY1;
            y2 = touchStartObjY2 + deltaY;
            y2 = Math.max(y2, y1 + schedulerGridView.getSubIntervalHeight()); // keep at least one sub-interval below the top thumb
            y2 = Math.min(y2, schedulerGridView.getGridY2());
        } else {
            // Moving the whole box shifts both edges, then clamps at either grid end while keeping
            // the original height.
            y1 = touchStartObjY1 + deltaY;
            y2 = touchStartObjY2 + deltaY;

            if (y1 < schedulerGridView.getGridY1()) {
                y1 = schedulerGridView.getGridY1();
                y2 = (touchStartObjY2 - touchStartObjY1) + y1;
            } else if (y2 > schedulerGridView.getGridY2()) {
                y2 = schedulerGridView.getGridY2();
                y1 = y2 - (touchStartObjY2 - touchStartObjY1);
            }
        }

        // Minutes come from the raw positions; the box is drawn unsnapped during the drag and
        // snapped only on release.
        int fromTime = schedulerGridView.snappingMinutes(y1);
        int toTime = schedulerGridView.snappingMinutes(y2);

        boolean error = schedulerGridView.rangeOccupied(fromTime, toTime)
                || (toTime - fromTime < minBookingMinutes)
                || ((maxBookingMinutes > 0) && (toTime - fromTime > maxBookingMinutes));
        if (selectionFromTime == fromTime && selectionToTime == toTime) {
            schedulerSelectionBoxView.setup(schedulerGridView, y1, y2, error);
        } else {
            selectionFromTime = fromTime;
            selectionToTime = toTime;
            schedulerSelectionBoxView.setup(schedulerGridView, y1, y2, error);
            callback.selectionDidChange(selectionFromTime, selectionToTime, !error);
        }

        // Tracks the edge being moved (y2 for the bottom thumb, y1 otherwise) with 1 px of
        // hysteresis. Example: forward with a last value of 500, y = 499.5 keeps the direction,
        // while y = 499 flips it to backward.
        if (event != null) {
            // check user move direction
            if (touchObj != TouchObj.BOTTOM_THUMB) {
                if (touchMoveDirection == 0) {
                    if (deltaY >= 1) {
                        touchMoveDirection = 1;
                        touchMoveInDirectionLastY = y1;
                    } else if (deltaY <= -1) {
                        touchMoveDirection = -1;
                        touchMoveInDirectionLastY = y1;
                    }
                } else if (touchMoveDirection == 1) {
                    if (y1 < touchMoveInDirectionLastY) {
                        if (y1 <= touchMoveInDirectionLastY - 1) {
                            touchMoveDirection = -1;
                            touchMoveInDirectionLastY = y1;
                        }
                    } else if (y1 >= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y1;
                    }
                } else if (touchMoveDirection == -1) {
                    if (y1 > touchMoveInDirectionLastY) {
                        if (y1 >= touchMoveInDirectionLastY + 1) {
                            touchMoveDirection = 1;
                            touchMoveInDirectionLastY = y1;
                        }
                    } else if (y1 <= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y1;
                    }
                }
            } else {
                if (touchMoveDirection == 0) {
                    if (deltaY >= 1) {
                        touchMoveDirection = 1;
                        touchMoveInDirectionLastY = y2;
                    } else if (deltaY <= -1) {
                        touchMoveDirection = -1;
                        touchMoveInDirectionLastY = y2;
                    }
                } else if (touchMoveDirection == 1) {
                    if (y2 < touchMoveInDirectionLastY) {
                        if (y2 <= touchMoveInDirectionLastY - 1) {
                            touchMoveDirection = -1;
                            touchMoveInDirectionLastY = y2;
                        }
                    } else if (y2 >= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y2;
                    }
                } else if (touchMoveDirection == -1) {
                    if (y2 > touchMoveInDirectionLastY) {
                        if (y2 >= touchMoveInDirectionLastY + 1) {
                            touchMoveDirection = 1;
                            touchMoveInDirectionLastY = y2;
                        }
                    } else if (y2 <= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y2;
                    }
                }
            }
        }

        // Autoscroll Down
        if (touchMoveDirection == 1) {
            // The top thumb scrolls once it passes the viewport bottom minus the grid's bottom
            // margin (view height minus gridY2), keeping the thumb on that line.
            if (touchObj == TouchObj.TOP_THUMB && y1 > scrollView.getScrollY() + scrollView.getHeight() - (schedulerGridView.getHeight() - schedulerGridView.getGridY2())) {
                scrollView.setScrollY((int) (y1 - scrollView.getHeight() + (schedulerGridView.getHeight() - schedulerGridView.getGridY2())));
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                // Example: deltas 90 and then 100 give a step of 10, so the ticks replay 110, 120,
                // and so on, every 30 ms.
                touchAutoScrollEventDeltaY = deltaY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = deltaY;
            } else if (touchObj != TouchObj.TOP_THUMB && (y2 > scrollView.getScrollY() + scrollView.getHeight() || (y2 == schedulerGridView.getGridY2() && scrollView.getScrollY() + scrollView.getHeight() < schedulerGridView.getHeight()))) {
                // Capped at the grid height so the scroll position never goes past the end of the
                // content.
                float y = Math.min(touchStartObjY2 + deltaY, schedulerGridView.getHeight());
                scrollView.setScrollY((int) y - scrollView.getHeight());
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                touchAutoScrollEventDeltaY = deltaY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = deltaY;
            } else {
                // cancel autoscroll
                if (touchAutoScrollHandler != null && deltaY <= 0) {
                    stopAutoscroll();
                } else if (scrollView.getScrollY() + scrollView.getHeight() >= schedulerGridView.getHeight()){
                    stopAutoscroll();
                }
            }
        } else if (touchMoveDirection == -1) {
            // Autoscroll Up
            if (touchObj == TouchObj.BOTTOM_THUMB && y2 < scrollView.getScrollY() + schedulerGridView.getGridY1()) {
                scrollView.setScrollY((int) (y2 - schedulerGridView.getGridY1()));
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                touchAutoScrollEventDeltaY = deltaY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = deltaY;
            } else if (touchObj != TouchObj.BOTTOM_THUMB && (y1 < scrollView.getScrollY() || (y1 == schedulerGridView.getGridY1() && scrollView.getScrollY() > 0))) {
                // Puts the top edge's unclamped target at the viewport top, floored at 0.
                float y = Math.max(touchStartObjY1 + deltaY, 0);
                scrollView.setScrollY((int) y);
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                touchAutoScrollEventDeltaY = deltaY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = deltaY;
            } else {
                // cancel autoscroll
                if (touchAutoScrollHandler != null && deltaY >= 0) {
                    stopAutoscroll();
                } else if (scrollView.getScrollY() <= 0){
                    stopAutoscroll();
                }
            }
        } else {
            // cancel autoscroll
            stopAutoscroll();
        }
    }

    /**
     * Removes the pending tick and clears the handler; clearing it also keeps a tick that is
     * already running from posting itself again.
     */
    private void stopAutoscroll() {
        if (touchAutoScrollHandler != null) {
            touchAutoScrollHandler.removeCallbacks(autoscroll);
            touchAutoScrollHandler = null;
        }
    }

    /**
     * Each tick extends the drag by the last recorded step, as if the finger kept moving at the
     * same speed.
     */
    private Runnable autoscroll = new Runnable() {

        @Override
        public void run() {
            adjustSelection(touchAutoScrollEventLastTranslateY + touchAutoScrollEventDeltaY);
            // adjustSelection may have called stopAutoscroll during this tick; in that case
            // nothing is posted again.
            if (touchAutoScrollHandler != null) {
                touchAutoScrollHandler.postDelayed(this, 30);
            }
        }
    };

    // --------------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface SchedulerFragmentCallback {
        /**
         * validated is the inverse of the error flag that the box shows.
         */
        void selectionDidChange(int startTimeInMinutes, int endTimeInMinutes, boolean validated);
    }

    /**
     * Read from the box's current top thumb rather than from selectionFromTime; returns 0 when the
     * box has no thumb position yet.
     */
    public int getStartTimeMinutes() {
        if (schedulerSelectionBoxView.getTopThumbCenter() != null) {
            return schedulerGridView.snappingMinutes(schedulerSelectionBoxView.getTopThumbCenter().y);
        }
        return 0;
    }

    public int getEndTimeMinutes() {
        if (schedulerSelectionBoxView.getBottomThumbCenter() != null) {
            return schedulerGridView.snappingMinutes(schedulerSelectionBoxView.getBottomThumbCenter().y);
        }
        return 0;
    }

    /**
     * Both ends are read from the box separately, so if neither thumb has a position the result is
     * 0.
     */
    public int getDurationMinutes() {
        return getEndTimeMinutes() - getStartTimeMinutes();
    }
}
