/*
 * Base adapter for desk selection lists. It holds the items, inflates one row layout for every
 * holder, and attaches the shared click, checked-change and more-button listeners when holders are
 * created. All binding is left to the subclass's onBind, which gets null payloads for a plain bind
 * and the payload list for a partial update.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R

/**
 * items can be replaced from outside, and whoever replaces it must notify the adapter, as
 * DeskListFilter does.
 */
abstract class AbsDeskListAdapter<ITEM>(context: Context, var items: List<ITEM> = emptyList()) : RecyclerView.Adapter<AbsDeskListAdapter.Holder>() {

    private val inflater = LayoutInflater.from(context)

    var itemClickListener: View.OnClickListener? = null
    var itemCheckedListener: CompoundButton.OnCheckedChangeListener? = null
    var showMoreCallback: View.OnClickListener? = null

    override fun onBindViewHolder(holder: Holder, position: Int) = onBind(holder, items[position], null)

    /**
     * RecyclerView passes an empty list for a full rebind, so a full bind can reach onBind as
     * either null or an empty list.
     */
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) = onBind(holder, items[position], payloads.toList())

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.list_item_desk_selection, parent, false)
        val holder = Holder(view)

        // Listeners are read only here, so they must be assigned before holders are created;
        // recycled holders keep the listeners they were created with.
        holder.itemView.setOnClickListener(itemClickListener)
        holder.checkbox.setOnCheckedChangeListener(itemCheckedListener)
        holder.moreButton.setOnClickListener(showMoreCallback)

        return holder
    }

    abstract fun onBind(holder: Holder?, item: ITEM, payloads: List<Any?>?)

    /**
     * Marker payload with no state.
     */
    class ItemCheckedPayload()

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        val titleTextView: TextView = itemView.findViewById(R.id.textView)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val moreButton: ImageView = itemView.findViewById(R.id.buttonMore)
    }
}
