/*
 * Pads each RecyclerView item on both sides and splits vertical spacing, so neighbouring items are
 * separated by the full amount. For example, with a spacing of 10, the first item gets 10 on top
 * and 5 below, and later items get 5 on each side.
 */
package prilatia.net.optixapp.widgets

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Custom item decorations with spaces in between them.
 *
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration {

    private val verticalSpacing: Int
    private val horizontalSpacing: Int

    /**
     * Horizontal spacing defaults to 0.
     */
    constructor(verticalSpaceInPx: Int) {
        this.verticalSpacing = verticalSpaceInPx
        this.horizontalSpacing = 0
    }

    constructor(verticalSpaceInPx: Int, horizontalSpaceInPx: Int) {
        this.verticalSpacing = verticalSpaceInPx
        this.horizontalSpacing = horizontalSpaceInPx
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // A position of -1 is not 0, so that item gets the half spacing on top.
        val itemPosition = parent?.getChildAdapterPosition(view) ?: -1

        outRect.right = horizontalSpacing
        outRect.left = horizontalSpacing
        outRect.bottom = verticalSpacing / 2

        if (itemPosition != 0) {
            outRect.top = verticalSpacing / 2
        } else {
            outRect.top = verticalSpacing
        }
    }

}
