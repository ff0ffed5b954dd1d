/*
 * Image view that sizes itself to a fixed width-to-height ratio, 4:3 unless styled attributes give
 * other values, fitting the largest such box into the offered size.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import prilatia.net.optixapp.R;

@SuppressWarnings("unused")
public class FixedRatioImageView extends AppCompatImageView {

    private static final int DEFAULT_WIDTH_RATIO = 4;
    private static final int DEFAULT_HEIGHT_RATIO = 3;

    private int aspectRatioWidth, aspectRatioHeight;

    public FixedRatioImageView(Context context) {
        super(context);
        aspectRatioWidth = DEFAULT_WIDTH_RATIO;
        aspectRatioHeight = DEFAULT_HEIGHT_RATIO;
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Initialization of width and height ratio
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OptixFixedRatioImageView, 0, 0);
        try {
            // Index 1 of the styleable array supplies the width ratio and index 0 the height
            // ratio; a missing attribute falls back to the 4:3 default.
            aspectRatioWidth = a.getInteger(1, DEFAULT_WIDTH_RATIO);
            aspectRatioHeight = a.getInteger(0, DEFAULT_HEIGHT_RATIO);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Width is tried first: 400px wide at 4:3 gives 300px tall. If only 200px of height is
        // offered, height is capped at 200 and width becomes 4*200/3 = 266 by integer division.
        int calculatedHeight = width * aspectRatioHeight / aspectRatioWidth;
        int calculatedWidth = width;

        if (calculatedHeight > height) {
            calculatedHeight = height;
            calculatedWidth = aspectRatioWidth * height / aspectRatioHeight;
        }

        // Both sizes are passed with EXACTLY, so only the sizes of the incoming specs are used and
        // their modes are dropped.
        super.onMeasure(MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY));
    }
}
