/*
 * Shows the homepage as a vertical list of groups, where each row holds a title, a description, an
 * optional link and an inner GroupItemRecyclerView that gets the group's items. setGroups hands a
 * new list to GroupAdapter and keeps the scroll position. The adapter binds each row and sends
 * either the whole group or just a check-in change to the inner list. SpaceDecorator reads the
 * same adapter to decide the gap above each row. The touch handling tracks the start point of each
 * gesture and stops intercepting once a drag turns mostly sideways.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.view.MotionEventCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.ui.adapters.ActionGroupItemAdapterDelegate
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.recyclerView.NonScrollableOnFocusedLinearLayoutManager

class GroupRecyclerView : RecyclerView {

    /**
     * Becomes true once a gesture is judged mostly horizontal. It stays true until UP, CANCEL or
     * the next DOWN, so later MOVE events go straight to the children without being measured
     * again.
     */
    private var mChildIsScrolling = false
    private var mOriginalY = 0f
    private var mOriginalX = 0f
    /**
     * The platform's scaled touch slop in pixels, filled in by init. A sideways drag must travel
     * further than this before the children are given the gesture.
     */
    private var mTouchSlop = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * All three constructors call this, so the layout manager, adapter and decoration are in place
     * however the view is created. The gap is ITEM_TOP_PADDING dp converted to pixels.
     */
    private fun init(context: Context) {
        layoutManager = NonScrollableOnFocusedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = GroupAdapter(context)
        addItemDecoration(SpaceDecorator(ContextCompat.getColor(context, R.color.white_smoke), context.dpToPx(ITEM_TOP_PADDING)))
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    /**
     * Once this is set, no row fades in again. The cast only works while the adapter is still the
     * GroupAdapter set in init.
     */
    fun stopFadingAnimation() {
        (adapter as GroupAdapter).stopFadeAnimation = true
    }

    fun registerGroupItemDelegateFactory(factory: GroupItemRecyclerView.DelegateFactory) {
        (adapter as GroupAdapter).delegateFactory = factory
    }

    fun setGroups(groups: List<Group>) {
        // The state is saved before the items change and restored afterwards, so the full
        // notifyDataSetChanged does not throw away the scroll position.
        val state: Parcelable = layoutManager.onSaveInstanceState()
        (adapter as GroupAdapter).items = groups
        layoutManager.onRestoreInstanceState(state)
    }

    // Leaves mostly horizontal gestures to the inner (horizontally scrolling) lists.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = MotionEventCompat.getActionMasked(ev)
        when (action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mChildIsScrolling = false
                return false
            }

            MotionEvent.ACTION_DOWN -> {
                mChildIsScrolling = false
                // The start point is stored so that later MOVE events can be measured against it.
                // DOWN then reaches super, so RecyclerView also starts its own drag tracking.
                setOriginalMotionEvent(ev)
                if (mChildIsScrolling) {
                    return false
                }
                val xDiff = calculateDistanceX(ev)
                val yDiff = calculateDistanceY(ev)
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    mChildIsScrolling = true
                    return false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mChildIsScrolling) {
                    return false
                }
                val xDiff = calculateDistanceX(ev)
                val yDiff = calculateDistanceY(ev)
                // With a slop of 16 px, a move of dx 20 and dy 5 hands the gesture to the child
                // for the rest of the gesture. A move of dx 20 and dy 30 falls through to super,
                // which may take it over for vertical scrolling.
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    mChildIsScrolling = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun setOriginalMotionEvent(ev: MotionEvent) {
        mOriginalX = ev.x
        mOriginalY = ev.y
    }

    fun calculateDistanceX(ev: MotionEvent): Int {
        // The distance is absolute and cut down to an Int, so 15.9 px counts as 15 px.
        return Math.abs(mOriginalX - ev.x).toInt()
    }

    fun calculateDistanceY(ev: MotionEvent): Int {
        return Math.abs(mOriginalY - ev.y).toInt()
    }

    class GroupAdapter(val context: Context) : RecyclerView.Adapter<GroupViewHolder>() {

        val inflater: LayoutInflater = LayoutInflater.from(context)
        var delegateFactory: GroupItemRecyclerView.DelegateFactory? = null
        /**
         * Each assignment causes a full rebind, with no diffing between the old and new lists.
         */
        var items: List<Group> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * Applied to all four sides of every inner list each time a row is bound.
         */
        var recyclerViewPadding: Int = AppUtil.dpToPixel(16f)
        var stopFadeAnimation = false

        /**
         * Only loading rows fade out when they leave the window, as decided in
         * setFadeOutAnimation.
         */
        override fun onViewDetachedFromWindow(holder: GroupViewHolder) {
            setFadeOutAnimation(holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val view = inflater.inflate(R.layout.list_item_homepage_group, parent, false)
            val holder = GroupViewHolder(view)
            // The factory is passed on only when a holder is created, so a factory registered
            // later never reaches holders that already exist.
            holder.innerRecycler.registerDelegateFactory(delegateFactory)
            return holder
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            // An empty payload list sends the bind down the full-rebind path, which calls setGroup
            // on the inner list.
            onBindViewHolder(holder, position, emptyList())
            setFadeInAnimation(holder.itemView, position)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int, payloads: List<Any>) {
            val group = items[position]

            if (group.title.isNullOrEmpty()) {
                holder.titleTextView.visibility = View.GONE
                holder.titleTextViewFooter.visibility = View.GONE
            } else {
                holder.titleTextView.visibility = View.VISIBLE
                holder.titleTextViewFooter.visibility = View.VISIBLE
                holder.titleTextView.text = group.title
            }

            if (group.description.isNullOrEmpty()) {
                holder.descTextView.visibility = View.GONE
            } else {
                holder.descTextView.visibility = View.VISIBLE
                holder.descTextView.text = group.description
            }

            if (group.linkText.isNullOrEmpty()) {
                holder.linkTextView.visibility = View.GONE
                // A no-op listener replaces the previous group's click handler, so a recycled row
                // with no link does not open the old target.
                holder.linkTextView.setOnClickListener { }
            } else {
                holder.linkTextView.visibility = View.VISIBLE
                holder.linkTextView.text = group.linkText
                holder.linkTextView.setOnClickListener {
                    val listener = delegateFactory?.itemClickListener
                    // A missing link target is passed on as an empty string.
                    listener?.onGroupDeepLinkClicked(group.linkTarget ?: "")
                }
            }
            // Rows of type "profile-list" get orientation 2, and every other type gets 1.
            if (group.type == "profile-list") {
                holder.innerRecycler.setGroupOrientation(2)
            } else {
                holder.innerRecycler.setGroupOrientation(1)
            }
            holder.innerRecycler.setPadding(recyclerViewPadding, recyclerViewPadding, recyclerViewPadding, recyclerViewPadding)
            // For a partial bind, only the first CheckInChangedPayload is used, and it refreshes a
            // single inner item without resetting the group. Any other payload leaves the inner
            // list untouched.
            if (payloads.isNotEmpty()) {

                val changePayload = payloads
                        .firstOrNull { it is ActionGroupItemAdapterDelegate.CheckInChangedPayload }

                changePayload?.let { holder.innerRecycler.showCheckInChange((changePayload as ActionGroupItemAdapterDelegate.CheckInChangedPayload).adapterPosition) }

            } else {
                holder.innerRecycler.setGroup(group)
            }

            setFadeInAnimation(holder.itemView, position)
        }

        /**
         * Rows are skipped if fading has been stopped or the item is a LoadingGroup or an
         * ActionsGroup. The fade waits 200 ms and then runs for 400 ms, so a row is fully opaque
         * 600 ms after binding. The first animation to finish sets stopFadeAnimation, which limits
         * fading to rows shown early on.
         */
        private fun setFadeInAnimation(view: View?, position: Int) {
            val item = getItem(position)
            if (stopFadeAnimation || item is LoadingGroup || item is ActionsGroup) {
                return
            }
            if (view != null) {
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.startOffset = DURATION / 2
                anim.duration = DURATION
                view.startAnimation(anim)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        stopFadeAnimation = true
                    }

                    override fun onAnimationStart(animation: Animation) {
                    }

                })
            }
        }


        private fun setFadeOutAnimation(holder: GroupViewHolder?) {

            // A holder that is null or has no adapter position gives -1, and the fade-out is
            // skipped.
            val position = holder?.adapterPosition ?: -1
            if (position > -1 && getItem(position) is LoadingGroup) {
                val anim = AlphaAnimation(1.0f, 0.0f)
                anim.duration = DURATION
                holder?.itemView?.startAnimation(anim)
            }
        }

        fun getItem(position: Int): Group {
            return items[position]
        }

        private val DURATION = 400L
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findTextView(R.id.titleTextView)
        val titleTextViewFooter: View = itemView.findViewById(R.id.titleTextViewFooter)
        val descTextView = itemView.findTextView(R.id.descTextView)
        val linkTextView: TextView = itemView.findTextView(R.id.linkTextView)
        val innerRecycler: GroupItemRecyclerView = itemView.findViewById(R.id.groupRecyclerView)
    }

    /**
     * Sets a top gap above each row and fills the whole canvas with a single color, so the gaps
     * show that color.
     */
    class SpaceDecorator(val color: Int, private val spacing: Float) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            if (parent == null || view == null) {
                return
            }
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            // Every row starts with the full gap. Pinned rows, footers and rows that continue the
            // previous row's section then drop it to 0. For example, two rows in a row with
            // section "x" give the second a gap of 0, while the first row, which has no previous
            // item, keeps the full gap unless it is pinned or a footer.
            outRect.top = spacing.toInt()
            val previousItem: Group? = if (position > 0) (parent.adapter as GroupAdapter).getItem(position - 1) else null

            val item = (parent.adapter as GroupAdapter).getItem(position)

            if (item.pinned == true) {
                outRect.top = 0
            }

            if (item is FooterGroup) {
                outRect.top = 0
            }
            // No spacing between consecutive groups of the same section.
            if (item.sectionGroupIdentifier != null && previousItem?.sectionGroupIdentifier == item.sectionGroupIdentifier) {
                outRect.top = 0
            }
        }

        override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
            // The fill happens before the children are drawn, so it only shows through the offsets
            // and any transparent parts of the rows.
            c?.drawColor(color)
            super.onDraw(c, parent, state)
        }

    }

    companion object {

        /**
         * Measured in dp, and converted to pixels in init.
         */
        const val ITEM_TOP_PADDING = 8f
    }
}
