/*
 * Limits the height of a scrolling container to a set pixel value. The limit applies however much
 * room the parent offers. Until setMaxHeight is called it behaves as a plain ScrollView.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that is never taller than its maximum height (in px); no maximum until one is set.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    /**
     * A height of -1 means no limit, so setMaxHeight(-1) removes an earlier limit.
     */
    private static final int WITHOUT_MAX_HEIGHT_VALUE = -1;

    private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Requests a new measure pass so the new limit takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE
                && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        || MeasureSpec.getSize(heightMeasureSpec) > maxHeight)) {
            // An unlimited or larger spec is replaced by AT_MOST maxHeight, even if it was
            // EXACTLY. With a parent offering exactly 800 and a maximum of 500, the view is at
            // most 500px tall, and 300px of content gives a 300px view.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
