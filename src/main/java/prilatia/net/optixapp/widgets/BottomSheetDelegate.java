/*
 * Places an activity's layout inside a CoordinatorLayout and adds a bottom sheet to it, driven by
 * a FixedScrollBottomSheetBehavior. A caller first uses setContentView so that a coordinator
 * exists, then calls attachToLayout with that coordinator; getBehaviour returns null until then.
 * The behavior gets a single internal callback. That callback adjusts the bottom padding of
 * registered scrollable views and fades a shadow view while the sheet slides. It then forwards
 * each event to every callback added through addBottomSheetCallback, in the order they were added.
 */
package prilatia.net.optixapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.FixedScrollBottomSheetBehavior;

/**
 * Helper class to set a layout to appear with the bottom sheet functionality
 * Wraps the provided layout into a coordinator so that the bottom sheet is correctly handled
 * Exposes functionality to add and remove bottom sheet callbacks
 */
public class BottomSheetDelegate {

    protected final LayoutInflater inflater;
    protected final Resources resources;

    private final boolean shadowEnabled;
    /**
     * Listeners that receive events fanned out from the single callback set on the behavior; they
     * may be added before attachToLayout, since the list is read only when events arrive.
     */
    private final List<BottomSheetBehavior.BottomSheetCallback> callbacks;

    /**
     * Null until attachToLayout runs; each call to attachToLayout replaces it with a new instance.
     */
    private FixedScrollBottomSheetBehavior behavior;

    /* Anything added here will have its padding adjusted with the bottom sheet sliding */
    private List<Pair<Integer, ViewGroup>> scrollableElements;

    public BottomSheetDelegate(Context context) {
        this(context, true);
    }

    public BottomSheetDelegate(Context context, boolean shadowEnabled) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();

        this.shadowEnabled = shadowEnabled;
        callbacks = Collections.synchronizedList(new ArrayList<BottomSheetBehavior.BottomSheetCallback>());
        scrollableElements = Collections.synchronizedList(new ArrayList<Pair<Integer, ViewGroup>>());
    }

    @CallSuper
    public void setContentView(Activity activity, @LayoutRes int layoutResId) {
        // The content frame serves only as the inflation parent, so the root's layout params
        // resolve; the inflated view is not attached to it here.
        ViewGroup fullView = activity.findViewById(android.R.id.content);
        ViewGroup customView = (ViewGroup) inflater.inflate(layoutResId, fullView, false);
        // A root that is already a CoordinatorLayout can host the bottom sheet directly; any other
        // root is wrapped in the shared container so that attachToLayout has a coordinator to
        // inflate into.
        if (customView instanceof CoordinatorLayout) {
            activity.setContentView(customView);
        } else {
            CoordinatorLayout coordinator = (CoordinatorLayout) inflater.inflate(R.layout.include_booking_bottom_sheet_container, fullView, false);
            // Index 0 makes the custom layout the first child, so it is drawn beneath anything the
            // container layout already holds.
            coordinator.addView(customView, 0);
            activity.setContentView(coordinator);
        }
    }

    /**
     * Not implemented; always throws an {@link IllegalStateException}.
     */
    @CallSuper
    public static void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new IllegalStateException("not implemented");
    }

    @CallSuper
    public void attachToLayout(CoordinatorLayout parent) {
        inflater.inflate(R.layout.include_booking_bottom_sheet, parent, true);

        // The sheet was just added to parent, so the lookup finds it there; the cast requires that
        // view's parent to be a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.findViewById(getBottomSheetResIdentifier()).getLayoutParams();
        behavior = new FixedScrollBottomSheetBehavior();
        params.setBehavior(behavior);

        // Must follow setBehavior, since setBehaviourCallback reaches the behavior through
        // getBehaviour.
        setBehaviourCallback();
    }

    public FixedScrollBottomSheetBehavior getBehaviour() {
        return behavior;
    }

    public final void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public final void removeBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Removes one occurrence, so a callback added twice stays registered once after a single
        // remove.
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    /**
     * Adds a scrollable element to the set of elements that should have their padding adjusted
     * by this bottom sheet, preserving any initially set padding.
     *
     * @param element a scrollable list view
     */
    public final void setSheetOffsetForScrollableElement(ViewGroup element) {
        // The pair stores the padding at registration time as a base for later changes; Pair
        // equality compares padding and view, so the same view is skipped only when its bottom
        // padding is unchanged.
        final Pair<Integer, ViewGroup> data = new Pair<>(element.getPaddingBottom(), element);
        if (!scrollableElements.contains(data)) {
            scrollableElements.add(data);
        }
    }

    private void setBehaviourCallback() {
        getBehaviour().setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Example: an element registered with 16px bottom padding and a 200px peek height
                // gets 216px when collapsed and 16px again when hidden; other states leave padding
                // as it is.
                if (!scrollableElements.isEmpty()) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            setPaddingForScrollableElements(getBehaviour().getPeekHeight());
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            setPaddingForScrollableElements(0);
                            break;
                    }
                }
                // Outside callbacks run after the padding change, so they see the adjusted values.
                for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
                    callback.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Requires the sheet's parent to be a CoordinatorLayout that contains a view with
                // the shadow id.
                if (shadowEnabled) {
                    View shadowView = ((CoordinatorLayout) bottomSheet.getParent()).findViewById(R.id.shadow);
                    shadowView.setVisibility(View.VISIBLE);
                    // Positive offsets lie between collapsed and expanded and keep the shadow
                    // opaque; toward hidden the offset falls from 0 to -1, so -0.25 gives alpha
                    // 0.75.
                    if (slideOffset > 0) {
                        shadowView.setAlpha(1f);
                    } else {
                        shadowView.setAlpha(1 - Math.abs(slideOffset));
                    }
                }

                for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
                    callback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
    }

    private void setPaddingForScrollableElements(int baseBottomPadding) {
        for (Pair<Integer, ViewGroup> data : scrollableElements) {
            // With clipping off, list content can scroll into the added padding area instead of
            // being cut off above it.
            data.second.setClipToPadding(false);
            // Only the bottom padding changes, and it is rebuilt from the stored base, so repeated
            // state changes do not add up.
            data.second.setPadding(data.second.getPaddingLeft(), data.second.getPaddingTop(),
                    data.second.getPaddingRight(), data.first + baseBottomPadding);
        }
    }

    /**
     * Subclasses may override this to use another sheet view; attachToLayout looks up this id
     * inside the coordinator after inflating the sheet layout.
     */
    @IdRes
    public int getBottomSheetResIdentifier() {
        return R.id.bottomSheetLayout;
    }
}
