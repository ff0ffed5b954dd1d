/*
 * A LinearLayoutManager that claims every child focus request as handled, so RecyclerView does not
 * scroll to a child when it or a descendant gains focus.
 */
package prilatia.net.optixapp.utilities.recyclerView

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class NonScrollableOnFocusedLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onRequestChildFocus(parent: RecyclerView, state: RecyclerView.State, child: View, focused: View?): Boolean = true

    override fun onRequestChildFocus(parent: RecyclerView, child: View, focused: View?): Boolean = true

}
