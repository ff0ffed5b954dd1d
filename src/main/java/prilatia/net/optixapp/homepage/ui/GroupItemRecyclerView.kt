package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.GroupItem
import prilatia.net.optixapp.homepage.ui.adapters.ActionGroupItemAdapterDelegate
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.illegalState
import prilatia.net.optixapp.utilities.recyclerView.NonScrollableOnFocusedLinearLayoutManager

/**
 * Displays and manages a list of items for homepage. [groupOrientation] determines how these
 * items should be displayed (use [GROUP_ORIENTATION_HORIZONTAL], and
 * [GROUP_ORIENTATION_VERTICAL] for the orientation).
 */
class GroupItemRecyclerView : RecyclerView {
    /**
     * Adapter of this recycler view; it renders nothing until a delegate is assigned to it.
     */
    private lateinit var adapter: ItemsAdapter

    /**
     * Whether the items should be vertically or horizontally stacked.
     */
    private var groupOrientation: Int = GROUP_ORIENTATION_HORIZONTAL

    /**
     * Set this to render the UI for a specific group item.
     */
    private var delegateFactory: DelegateFactory? = null

    companion object {
        /** GROUP_ORIENTATION_HORIZONTAL and GROUP_ORIENTATION_VERTICAL are the possible values of
         * [groupOrientation] field and they specify whether the items should be vertically
         * or horizontally stacked. The [groupOrientation] field is set when
         * [setGroupOrientation] is called onto the [GroupItemRecyclerView].*/
        const val GROUP_ORIENTATION_HORIZONTAL = 1
        const val GROUP_ORIENTATION_VERTICAL = 2

        /**
         * Spacing is converted to pixels once at construction, e.g. 10dp at density 2.0 gives
         * 20px.
         */
        const val ITEM_SPACING = 10F // in DP
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle : Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        adapter = ItemsAdapter()
        // Runs the setter so a layout manager exists before any adapter or setGroup call reads it.
        setGroupOrientation(groupOrientation)
        addItemDecoration(SpaceItemDecoration(dpToPx(context, ITEM_SPACING).toInt()))
        // Nested scrolling is off so the outer homepage list handles the scroll gestures instead
        // of this inner list.
        isNestedScrollingEnabled = false
    }

    /**
     * Set the orientation of the items within the group.
     * @see groupOrientation
     */
    fun setGroupOrientation(groupOrientation: Int) {
        // Saves the scroll position of the old layout manager so switching orientation keeps the
        // same place in the list.
        val state = layoutManager?.onSaveInstanceState()
        layoutManager = if (groupOrientation == GROUP_ORIENTATION_VERTICAL) {
            NonScrollableOnFocusedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            NonScrollableOnFocusedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        // On the first call from init there is no previous manager, so there is nothing to
        // restore.
        if (state != null) layoutManager?.onRestoreInstanceState(state)

        this.groupOrientation = groupOrientation
    }

    /**
     * Before [setGroup] is called the delegate factory must be configured by calling
     * registerDelegateFactory.
     */
    fun registerDelegateFactory(factory: DelegateFactory?) {
        this.delegateFactory = factory
    }

    /**
     * Call this with an instance of the group to cause an update in this recycler view's UI.
     * [registerDelegateFactory] must be called before this is called, otherwise an error is thrown.
     *
     * The resulting view depends on the class of [group]
     * @throws Error if [registerDelegateFactory] code is not called
     */
    fun setGroup(group: Group) {
        // Saving before the adapter is swapped lets the scroll position survive a refresh of the
        // group.
        val state: Parcelable = layoutManager.onSaveInstanceState()
        val delegate = delegateFactory?.createAdapterDelegate(context, group)

        if (delegate != null) {
            adapter.delegate = delegate
            setAdapter(this.adapter)
            // Restores after setAdapter because setting the adapter can reset the layout manager's
            // position.
            layoutManager.onRestoreInstanceState(state)
        } else
            illegalState("Delegate factory is not registered. Register delegate factory by calling registerDelegateFactory(factory)")
    }

    fun showCheckInChange(adapterPosition: Int) {
        // Before any group is set, notifying would reach the adapter and throw, so the call is
        // silently ignored.
        if (adapter.delegate == null) return
        // The payload lets the delegate rebind only the check-in state instead of the whole item
        // view.
        adapter.notifyItemChanged(adapterPosition, ActionGroupItemAdapterDelegate.CheckInChangedPayload(adapterPosition))
    }

    fun setLoading() {
    }

    /**
     * Returning false stops child focus from scrolling this list, for example when a focused item
     * requests visibility.
     */
    override fun requestRectangleOnScreen(rectangle: Rect?) = false
    override fun requestRectangleOnScreen(rectangle: Rect?, immediate: Boolean) = false

    /**
     * Call this to generate the appropriate UI for the items in the group.
     * The UI could be for articles, spaces, or bookings
     */
    interface DelegateFactory {
        fun createAdapterDelegate(context: Context, group: Group): GroupAdapterDelegate
        var itemClickListener : GroupItemClickListener?
    }

    inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        public var delegate: GroupAdapterDelegate? = null
            set(value) {
                field = value
                // Every delegate change redraws the whole list, since item count and view types
                // may both differ.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegate?.onCreateViewHolder(parent) ?: throwDelegateEmpty()
        override fun getItemCount() = delegate?.itemCount() ?: throwDelegateEmpty()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = delegate?.onBindViewHolder(holder, position, emptyList()) ?: throwDelegateEmpty()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) = delegate?.onBindViewHolder(holder, position, payloads) ?: throwDelegateEmpty()
        /**
         * Attach and detach callbacks are optional, so a missing delegate is ignored here rather
         * than thrown.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = delegate?.onViewAttachedToWindow(holder) ?: Unit
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) = delegate?.onViewDetachedFromWindow(holder) ?: Unit

        private fun throwDelegateEmpty(): Nothing = throw IllegalStateException("Delegate not set. You must first assign the delegate for this inner recycler view.")
    }

    /**
     * Helper class to write the logic for UI generation. See [ItemsAdapter] for how
     * GroupAdapterDelegate instances are used.
     */
    abstract class GroupAdapterDelegate {
        abstract fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
        abstract fun itemCount() : Int
        abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>): Unit
        open fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = Unit
        open fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) = Unit
    }

    /**
     * Callbacks fired when a deep link or an item of a group is clicked.
     */
    interface GroupItemClickListener {
        fun onGroupDeepLinkClicked(linkUrl: String)
        fun onGroupItemClicked(item: GroupItem)
    }

    class SpaceItemDecoration(private val spacing : Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            // Views no longer bound to the adapter report -1 and are therefore treated like any
            // non-last item.
            val itemPosition = parent?.getChildAdapterPosition(view) ?: -1
            val size = parent?.adapter?.itemCount ?: 0

            // The last item gets no offset, so there is no trailing gap; with three items only the
            // first two get spacing.
            if (itemPosition < size - 1) {
                // The cast assumes this decoration is attached only to a GroupItemRecyclerView;
                // vertical groups never get spacing.
                if ((parent as GroupItemRecyclerView).groupOrientation == GROUP_ORIENTATION_HORIZONTAL) {
                    outRect.right = spacing
                }
            }
        }
    }

    interface OnGroupItemClickListener<T> {
        fun onItemClicked(item: T)
    }
}
