/*
 * Shows a list of items as rows with a title and an avatar, while subclasses decide how each item
 * gives its title and image URL. getView inflates a row or reuses one, sets the title, then loads
 * the remote image when the URL is http. Otherwise it draws a letter avatar from the first
 * character of the title. The list is kept in its own field rather than passed to ArrayAdapter, so
 * getCount and getItem are overridden to read it.
 */
package prilatia.net.optixapp.adapters

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.isHttpUrl

abstract class AvatarTitleArrayAdapter<T>(context: Context, @LayoutRes private val layoutResID: Int, data: List<T>)
  : ArrayAdapter<T>(context, layoutResID) {
  /**
   * ArrayAdapter's own list stays empty, so its add or remove does not change the count or the
   * rows shown.
   */
  private val items: List<T> = data

  override fun getCount(): Int {
    return items.size
  }

  override fun getItem(position: Int): T {
    return items[position]
  }

  abstract fun getTitle(obj: T): String

  abstract fun getImageUrl(obj: T): String

  fun getAvatarAcronym(obj: T): String {
    // Returns an empty string when the title is empty, since take(1) returns at most the
    // available characters.
    return getTitle(obj).take(1)
  }

  private fun generateBitmapFromText(obj: T): Bitmap {
    // 36dp avatar, 20sp initial, white fill with black_secondary letter
    return InitialAvatarImage.getBitmapFromInitial(context,
                                                   getAvatarAcronym(obj),
                                                   AppUtil.dpToPixel(36f), 20, R.color.white_primary, R.color.black_secondary)
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val view: View = convertView ?: LayoutInflater.from(context).inflate(layoutResID, parent, false)
    val obj = getItem(position)
    // The layout must define both titleTextView and avatarImageView, or binding any row throws
    // IllegalArgumentException.
    val titleTextView = view.findViewById<TextView>(R.id.titleTextView) ?: throw IllegalArgumentException(
        "Title TextView not found in $layoutResID layout.")
    val avatarImageView = view.findViewById<ImageView>(
        R.id.avatarImageView) ?: throw IllegalArgumentException("Avatar ImageView not found in $layoutResID layout.")
    titleTextView.text = getTitle(obj)
    if (getImageUrl(obj).isHttpUrl()) {
      AppUtil.loadImage(context, avatarImageView, getImageUrl(obj), 0, null)
    } else {
      // A reused row may have had an image load started for an earlier item, so that load is
      // cancelled before the letter bitmap is set.
      AppUtil.cancelImage(context, avatarImageView)
      avatarImageView.setImageBitmap(generateBitmapFromText(obj))
    }
    return view
  }

}
