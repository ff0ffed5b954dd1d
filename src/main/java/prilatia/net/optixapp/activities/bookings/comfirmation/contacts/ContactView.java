/*
 * Contact row layout that keeps its own selected flag, flips it on each touch-down, and repaints
 * the child name text and background from the selected and unselected pairs given to its setters.
 * Repainting skips any pair that is still unset, so the pairs must be set, as ContactViewFactory
 * does, before a toggle shows.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class ContactView extends LinearLayout {

    private TextView nameTextView;
    private int selectedNameColor;
    private int unselectedNameColor;
    /**
     * Public so callers can read it directly; isSelected and setSelected use this field, not the
     * selected state View keeps itself.
     */
    public boolean selected;
    private int selectedColor;
    private int unselectedColor;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    public ContactView(Context context) {
        super(context);
        nameTextView = (TextView) findViewById(R.id.invitee_name);
        selected = false;
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);

        selected = false;
    }

    public ContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selected = false;
    }

    @RequiresApi(api = 21)
    public ContactView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        selected = false;
    }

    public void setContactViewNameTextColor(int unselectedNameColor, int selectedNameColor) {
        this.selectedNameColor = selectedNameColor;
        this.unselectedNameColor = unselectedNameColor;
    }

    public void setBackgroundColor(int unselectedColor, int selectedColor) {
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
    }

    public void setContactViewBackgroundDrawable(Drawable unselectedDrawable, Drawable selectedDrawable) {
        this.unselectedDrawable = unselectedDrawable;
        this.selectedDrawable = selectedDrawable;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Repaints at once, so a change made in code looks the same as one made by a tap.
        this.selected = selected;
        updateCellColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // super runs first so normal View touch handling still happens; the flag flips only on
        // ACTION_DOWN, so one tap toggles it once however many move or up events follow.
        super.onTouchEvent(motionEvent);
        if (!this.isEnabled()) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            selected = !selected;
            invalidate();
        }

        updateCellColor();
        // Returning false on ACTION_DOWN tells the parent this view did not take the gesture, so
        // later events of that gesture are not sent to it.
        return false;
    }

    private void updateCellColor() {
        // Zero counts as unset, so a pair holding 0 leaves the text color alone. Both children are
        // looked up by id on each call, so the layout must contain invitee_name and
        // invitee_background.
        if (selectedNameColor != 0 && unselectedNameColor != 0) {
            if (selected) {
                ((TextView) findViewById(R.id.invitee_name)).setTextColor(selectedNameColor);
            } else {
                ((TextView) findViewById(R.id.invitee_name)).setTextColor(unselectedNameColor);
            }
        }

        if (selectedDrawable != null && unselectedDrawable != null) {
            if (selected) {
                findViewById(R.id.invitee_background).setBackground(selectedDrawable);
            } else {
                findViewById(R.id.invitee_background).setBackground(unselectedDrawable);
            }
        }
        invalidate();
        this.refreshDrawableState();
    }
}
