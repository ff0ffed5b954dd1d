/*
 * Keeps a row's FlexboxLayout, found once when the holder is created, so binding code can reach it
 * without another lookup.
 */
package prilatia.net.optixapp.connect.directory

import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.android.flexbox.FlexboxLayout
import prilatia.net.optixapp.R

class FlexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val flexboxLayout: FlexboxLayout = itemView.findViewById(R.id.flexboxLayout)

}
