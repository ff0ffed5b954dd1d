/*
 * Holds the data for one row of OptionItemRecyclerAdapter: title, subtitle, icon resource and
 * display flags. The constructors chain from fewest to most arguments, and each later one
 * overrides what the earlier one set.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

public class OptionItem {

    public String title;
    public String subtitle;
    public int iconRes;
    public boolean highlight;
    public boolean highlightRequiredField;
    public boolean clickable;
    public boolean enableBottomBorder;

    /**
     * Sentinel for iconRes; the adapter skips loading a drawable when it sees this value.
     */
    public static final int NO_ICON = -1;
    public boolean isRequired;
    boolean usingPlaceHolder;

    public OptionItem(String title, String subtitle, @DrawableRes int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.subtitle = subtitle;
        this.enableBottomBorder = false;
        this.clickable = false;
        this.highlightRequiredField = false;
        this.highlight = false;
    }

    public OptionItem(String title, String subtitle, @DrawableRes int iconRes, boolean clickable) {
        this(title, subtitle, iconRes);
        this.clickable = clickable;
        this.highlight = false;
    }

    public OptionItem(String title, String subtitle, @DrawableRes int iconRes, boolean clickable, boolean isRequired, boolean highlightFlag, boolean usingPlaceHolder) {
        this(title, subtitle, iconRes, clickable);
        this.highlightRequiredField = highlightFlag;
        this.usingPlaceHolder = usingPlaceHolder;
        this.isRequired = isRequired;
        // Highlighted only when the field is required, the flag is on and the placeholder is still
        // shown; if any of the three is false, the row is not highlighted.
        this.highlight = this.isRequired && this.highlightRequiredField && this.usingPlaceHolder;
    }

    public String getTitle() {
        return this.title;
    }
}
