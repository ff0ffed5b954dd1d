package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * A TextInputLayout with a helper label below the field (setHelperText / setHelperTextEnabled);
 * an error shown with setError takes the helper's place until it is cleared with null.
 */
public class TextInputWithHelperLabelLayout extends TextInputLayout {

    public TextInputWithHelperLabelLayout(Context context) {
        super(context);
    }

    public TextInputWithHelperLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputWithHelperLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
