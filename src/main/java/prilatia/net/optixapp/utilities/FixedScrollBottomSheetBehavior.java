/*
 * Bottom sheet behaviour whose onStopNestedScroll has an empty body, so the base class's
 * end-of-scroll handling never runs.
 */
package prilatia.net.optixapp.utilities;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public class FixedScrollBottomSheetBehavior extends BottomSheetBehavior {

    // Intentionally ignores the end of nested scrolling.
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View ctrlChild, View target) {
    }
}
