/*
 * Models the tiles of a homepage action section as a sealed set of subtypes. Each subtype supplies
 * a title, a small drawable, a large drawable and a background colour resource, which the action
 * adapter delegate reads when it binds a tile. CheckIn works the icons out from its mutable state
 * on each read.
 */
package prilatia.net.optixapp.homepage.ui.adapters.action

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes

import prilatia.net.optixapp.R
import prilatia.net.optixapp.canvas.data.Canvas

sealed class ActionItemUIModel(
      open val title: String = "",
      @DrawableRes open val icon: Int = 0,
      @DrawableRes open val iconLarge: Int = 0,
      @ColorRes val backgroudColor: Int = R.color.grey_filler) {
  /**
   * Only the background colour differs from the defaults, so a Blank tile has an empty title and
   * both icons are 0.
   */
  object Blank : ActionItemUIModel(backgroudColor = R.color.isabelline)
  class Action(title: String, val linkTarget: String?, @DrawableRes icon: Int, @DrawableRes iconLarge: Int) : ActionItemUIModel(title, icon, iconLarge)

	class CanvasAction(val canvas: Canvas, val image: String?) : ActionItemUIModel(canvas.title ?: "")
  /**
   * Setting checkIn changes both icons on the next bind, because the getters read it each time.
   */
  class CheckIn : ActionItemUIModel() {
    var checkIn: prilatia.net.optixapp.user.model.CheckIn? = null
    override val icon: Int
      get() = if (isCheckedIn()) R.drawable.ic_checked_in else R.drawable.ic_checked_out
    override val iconLarge: Int
      get() = if (isCheckedIn()) R.drawable.ic_checked_in_large else R.drawable.ic_checked_out_large

    /**
     * A null checkIn, or one whose flag is null, counts as not checked in.
     */
    fun isCheckedIn() = this.checkIn?.checkedIn ?: false
  }
}
