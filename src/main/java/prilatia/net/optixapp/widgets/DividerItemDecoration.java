/*
 * Draws a drawable divider between the items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets records the layout orientation and reserves the divider's intrinsic width to the
 * left of, or height above, each item except the one at adapter position 0. onDraw then paints the
 * divider in that gap after each visible child but the last. Extra left and right insets, and the
 * option to skip the first divider, apply only to vertical lists.
 */
package prilatia.net.optixapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    /**
     * Read from the layout manager in getItemOffsets; onDraw uses whatever orientation was last
     * recorded there.
     */
    private int mOrientation;
    private boolean skipFirst = false;
    private int extraPaddingLeft, extraPaddingRight;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    public DividerItemDecoration(Drawable divider, int extraPaddingLeft, int extraPaddingRight) {
        this(divider);
        this.extraPaddingLeft =extraPaddingLeft;
        this.extraPaddingRight = extraPaddingRight;
    }

    public DividerItemDecoration(Drawable divider, int extraPaddingLeft, int extraPaddingRight, boolean skipFirst) {
        this(divider, extraPaddingLeft, extraPaddingRight);
        this.skipFirst = skipFirst;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontalDividers(c, parent);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDividers(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The first adapter item gets no space, so n items have n-1 gaps, which match the dividers
        // drawn after all but the last visible child.
        if(parent.getChildAdapterPosition(view) == 0) {
            return;
        }

        mOrientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();

        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = mDivider.getIntrinsicWidth();
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Each divider starts at child i's right edge plus its margin, filling the offset reserved
        // to the left of child i+1.
        for (int i = 0; i < childCount -1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // Example: a 1080px-wide list with 16px side padding and extras of 72 and 0 draws dividers
        // from x=88 to x=1064.
        final int left = parent.getPaddingLeft() + this.extraPaddingLeft;
        final int right = parent.getWidth() - parent.getPaddingRight() - extraPaddingRight;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount -1; i++) {
            // Index 0 is the first attached child, not necessarily adapter position 0, so after
            // scrolling the divider under whichever item is at the top is skipped.
            if(skipFirst && i == 0) continue;
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
