/*
 * Adds a single fixed footer row to a group list. itemCount is always 1 and binding does nothing,
 * so everything shown comes from the footer layout. The class is open for subclassing.
 */
package prilatia.net.optixapp.homepage.ui.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView.GroupAdapterDelegate

open class FooterGroupItemAdapterDelegate : GroupAdapterDelegate() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_homepage_footer, parent, false)
        return FooterViewHolder(view)
    }

    override fun itemCount(): Int {
        // The count never depends on data, so the footer always takes exactly one row.
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // static layout
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
