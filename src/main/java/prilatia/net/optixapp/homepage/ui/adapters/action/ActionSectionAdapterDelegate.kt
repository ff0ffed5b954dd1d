/*
 * Shows a list of ActionItemUIModel as tiles inside one GroupItemRecyclerView group.
 * onCreateViewHolder picks a layout and onBindViewHolder fills it through
 * ActionItemViewHolder.bind. The item count shapes the whole group: one item gets the full-size
 * layout and large icons, and two items each get half the screen width. Taps pass the bound model
 * to the optional listener.
 */
package prilatia.net.optixapp.homepage.ui.adapters.action

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.getColorCompat
import prilatia.net.optixapp.utilities.loadSVG

class ActionSectionAdapterDelegate
(
    private var items: List<ActionItemUIModel>,
    private val onClickListener: GroupItemRecyclerView.OnGroupItemClickListener<ActionItemUIModel>?
) : GroupItemRecyclerView.GroupAdapterDelegate()
{

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(getLayoutId(), parent, false)
    return ActionItemViewHolder(view)
  }

  // The layout depends on the size of the whole list, not on the position, so every holder in the
  // group gets the same layout.
  private fun getLayoutId(): Int {
    return if (isSingleItem()) {
      R.layout.list_item_homepage_action_full_size
    } else {
      R.layout.list_item_homepage_action
    }
  }

  // The cast throws if the holder was not created by this delegate, and position must be below
  // items.size.
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
    (holder as ActionItemViewHolder).bind(items[position], isSingleItem(), onClickListener)

    // With exactly two tiles, each width becomes half the screen less 20dp. For example, a 1080px
    // screen with 20dp at 60px gives 540 − 60 = 480px. If layoutParams is null, the view keeps its
    // width.
    if (items.size == 2) {
      with(holder.itemView) {
        val context = this.context
        layoutParams?.width = (AppUtil.getScreenWidth(context) / 2) - AppUtil.dpToPixel(20f)
      }
    }
  }

  private fun isSingleItem() = itemCount() == 1

  override fun itemCount(): Int {
    return items.size
  }

  class ActionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
	  val iconImageView: ImageView = itemView.findImageView(R.id.iconImageView)

    fun bind(item: ActionItemUIModel,
             isSingleItem: Boolean,
             onClickListener: GroupItemRecyclerView.OnGroupItemClickListener<ActionItemUIModel>?) {
      titleTextView.text = getItemTitle(item)

      bindIcon(item, isSingleItem)

      // The listener is replaced on every bind, so a recycled view reports the item it shows now.
      // A null listener makes the tap do nothing.
      itemView.setOnClickListener {
        onClickListener?.onItemClicked(item)
      }

      // Only a CardView root takes the model's background colour; any other root keeps the colour
      // from its layout.
      when (val view = itemView) {
        is CardView -> view.setCardBackgroundColor(getColorCompat(view.context, item.backgroudColor))
      }
    }

	  private fun bindIcon(item: ActionItemUIModel, isSingleItem: Boolean) {
	    // A canvas with an image clears the tint, which a recycled view may carry from an earlier
	    // bind, so the SVG keeps its own colours. Every other item is tinted with colorPrimary
	    // using SRC_ATOP.
	    if (item is ActionItemUIModel.CanvasAction && item.image != null)  {
        iconImageView.clearColorFilter()
        iconImageView.loadSVG(item.image)
      } else {
        iconImageView.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(iconImageView.context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        if (isSingleItem) {
          iconImageView.setImageResource(item.iconLarge)
        } else {
          iconImageView.setImageResource(item.icon)
        }
      }
	  }

    /**
     * A CheckIn tile ignores its empty title and shows one of two string resources, chosen by its
     * check-in state.
     */
    private fun getItemTitle(item: ActionItemUIModel): String {
      return when (item) {
        is ActionItemUIModel.CheckIn -> {
          itemView.context.getString(if (item.isCheckedIn()) R.string.checked_in else R.string.check_in)
        }
        else -> item.title
      }
    }
  }
}
