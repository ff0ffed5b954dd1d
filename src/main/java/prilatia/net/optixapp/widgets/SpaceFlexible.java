/*
 * A Space whose height can be capped by a dimension read from XML or set through setMaxHeight.
 * With no cap (0) it reports the sizes its parent's specs offer. With a cap it swaps in a
 * cap-sized height spec and, when that spec holds the cap exactly, forces LinearLayout params of
 * height 500 and weight 0 and hands the parent class an exact cap-sized spec.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import prilatia.net.optixapp.R;

public class SpaceFlexible extends Space {

    private float mMaxHeight = 0;

    public SpaceFlexible(Context context) {
        super(context);
    }

    public SpaceFlexible(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpaceFlexible, 0, 0);
        try {
            mMaxHeight = a.getDimension(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) mMaxHeight, MeasureSpec.AT_MOST);

            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

            // True only for a whole-pixel cap, since the spec holds the cap cast to int: 120.0
            // matches, while 120.5 becomes 120 and skips this block.
            if (mMaxHeight == MeasureSpec.getSize(heightMeasureSpec)) {

                LinearLayout.LayoutParams current = getLayoutParams() instanceof LinearLayout.LayoutParams
                        ? (LinearLayout.LayoutParams) getLayoutParams() : null;
                if (current == null || current.height != 500 || current.weight != 0) {
                    setLayoutParams(new LinearLayout.LayoutParams(getLayoutParams().width, 500, 0));
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) mMaxHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(float height) {
        // Requests no layout; the new cap takes effect at the next measure pass.
        mMaxHeight = height;
    }
}
