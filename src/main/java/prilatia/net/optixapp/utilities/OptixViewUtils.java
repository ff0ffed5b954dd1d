/*
 * Helpers for tinting TextView compound drawables, clearing the SearchView underline and showing
 * or hiding the soft keyboard, plus empty listener adapters. Tinting goes through tintDrawables,
 * which replaces each non-null array element with a wrapped, mutated copy and tints it, so callers
 * read the drawables back from the array before setting them on a view. Each adapter class
 * implements every callback of its interface as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package prilatia.net.optixapp.utilities;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import prilatia.net.optixapp.R;

import static android.content.Context.INPUT_METHOD_SERVICE;

public final class OptixViewUtils {
    private OptixViewUtils() {
    }

    /**
     * Either resource id may be 0 to skip that step. With tint 0 the drawables are set untinted,
     * and with padding 0 the view keeps its current compound padding. Drawables are placed
     * relatively, so start and end swap sides in right-to-left layouts, and each drawable gets its
     * intrinsic size as bounds.
     */
    public static void addTextViewDrawable(TextView textView, @Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom, @ColorRes int drawableTintColorResId, @DimenRes int drawablePaddingResId) {
        if (drawableTintColorResId != 0) {
            @ColorInt int tintColor = ContextCompat.getColor(textView.getContext(), drawableTintColorResId);
            Drawable[] drawables = {start, top, end, bottom};
            OptixViewUtils.tintDrawables(tintColor, drawables);
            // The values are read back from the array because tintDrawables may have replaced each
            // element with a wrapper. Without this step the untinted originals would be set.
            start = drawables[0];
            top = drawables[1];
            end = drawables[2];
            bottom = drawables[3];
        }

        if (drawablePaddingResId != 0) {
            Resources resources = textView.getResources();
            int drawablePadding = resources.getDimensionPixelSize(drawablePaddingResId);
            textView.setCompoundDrawablePadding(drawablePadding);
        }

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, start, top, end, bottom);
    }

    /**
     * Reads and writes absolute left, top, right and bottom slots, not relative ones. Returns
     * without changes when all four slots are null.
     */
    public static void tintTextViewDrawables(TextView textView, @ColorInt int tintColor) {
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables.length == 0) {
            return;
        }

        if (drawables[0] == null && drawables[1] == null && drawables[2] == null && drawables[3] == null) {
            return;
        }

        OptixViewUtils.tintDrawables(tintColor, drawables);
        // The tinted copies must be set back, since they can be new wrapper objects rather than
        // the drawables the view already holds.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Modifies the given array in place and skips null elements. mutate gives each drawable its
     * own state, so tinting it here does not recolor other views that share the same resource.
     */
    public static void tintDrawables(@ColorInt int color, Drawable... drawables) {
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i] = DrawableCompat.wrap(drawables[i]).mutate();
                OptixViewUtils.tintDrawable(drawables[i], color);
            }
        }
    }

    /**
     * Applies the tint through a wrapped, mutated form of the drawable. tintDrawables calls this
     * on elements it has already wrapped and mutated.
     */
    public static void tintDrawable(Drawable drawable, @ColorInt int color) {
        drawable = DrawableCompat.wrap(drawable);
        drawable = drawable.mutate();
        DrawableCompat.setTint(drawable, color);
    }

    /**
     * Clears the background of the support SearchView's search_plate container, which draws the
     * line under the query field. Does nothing when that view is not found.
     */
    public static void removeHorizontalLineFromSearchView(SearchView searchView) {
        View plate = searchView.findViewById(R.id.search_plate);
        if (plate != null) {
            plate.setBackgroundColor(ContextCompat.getColor(searchView.getContext(), android.R.color.transparent));
        }
    }

    /**
     * Focus is requested first because the input method is shown for the focused view.
     * SHOW_IMPLICIT marks the request as not made explicitly by the user.
     */
    public static void openKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard for the window that holds this EditText, found through its window token.
     * A detached EditText has no token, and then nothing is hidden.
     */
    public static void closeKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static class TextWatcherAdapter implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Every boolean callback returns false, reporting the event as not handled. A view whose
     * onTouchEvent returns the detector's result gets no further events of a gesture whose onDown
     * returned false, so a subclass used that way must override onDown.
     */
    public static class GestureDetectorListenerAdapter implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }

    /**
     * Every callback is empty, so a subclass overrides only the animation events it reacts to.
     */
    public static class AnimatorListenerAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * All three tab callbacks are empty, so a subclass can override onTabSelected alone.
     */
    public static class OnTabSelectedAdapter implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * All three page callbacks are empty, so a subclass overrides only what it handles, such as
     * onPageSelected.
     */
    public static class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
