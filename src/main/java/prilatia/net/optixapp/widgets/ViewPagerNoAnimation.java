/*
 * Switches pages with no smooth scroll when a page is selected through the one-argument call.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that switches pages without the smooth-scroll animation.
 */
public class ViewPagerNoAnimation extends ViewPager {

    public ViewPagerNoAnimation(Context context) {
        super(context);
    }

    public ViewPagerNoAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload is changed. Callers of setCurrentItem(item, true) still get the
        // animation.
        super.setCurrentItem(item, false);
    }
}
