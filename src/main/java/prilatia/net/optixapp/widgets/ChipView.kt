/*
 * A chip widget that inflates a shared layout and configures its look and click handling once, in
 * init, from the chip type passed in; the two XML constructors always build an untitled normal
 * chip. Clicks are forwarded to a ChipActionListener that is read at click time, so it can be
 * attached after construction, and a null listener makes clicks do nothing. The title and type
 * reported to the listener are the ones captured in init. setChipSelected swaps between the
 * selected and plain styling, and setMoreFilterNumber shows a count and marks the chip selected.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView

class ChipView : FrameLayout {
    /**
     * Chip types passed to init; any value other than delete, add, clear filter or normal takes
     * the generic click branch.
     */
    companion object {
        const val CHIP_TYPE_NORMAL = 1
        const val CHIP_TYPE_DELETE = 2
        const val CHIP_TYPE_ADD = 3
        const val CHIP_TYPE_BOOKING_TIME = 4
        const val CHIP_TYPE_BOOKING_PEOPLE = 5
        const val CHIP_TYPE_BOOKING_MORE_FILTER = 6
        const val CHIP_TYPE_BOOKING_AMENITIES_FILTER = 7
        const val CHIP_TYPE_BOOKING_CLEAR_FILTER = 8
        const val CHIP_TYPE_USER_PRESENCE = 9
        const val CHIP_TYPE_USER_SKILLS = 10
    }

    /**
     * Changed only by setChipSelected, so it does not follow the selected-looking background a
     * delete chip gets in init.
     */
    private var chipSelected = false

    /**
     * Set in init and read by setMoreFilterNumber to decide whether the count replaces the icon.
     */
    private var type = CHIP_TYPE_NORMAL

    private var listener: ChipActionListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, "")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, "")
    }

    constructor(context: Context, title: String, type: Int = CHIP_TYPE_NORMAL) : super(context) {
        init(context, title, type)
    }

    fun setOnChipListener(listener: ChipActionListener) {
        this.listener = listener
    }

    /**
     * Inflates chip_view into this frame, then configures it by type. The text width is capped at
     * screen width minus 400 pixels, so a 1080-pixel-wide screen gives a 680-pixel cap.
     */
    private fun init(context: Context, title: String, chipType: Int = CHIP_TYPE_NORMAL) {
        FrameLayout.inflate(context, R.layout.chip_view, this)

        val chipBackgroundView = findViewById<ViewGroup>(R.id.chip_background)!!
        val optionNameTextView = findViewById<TextView>(R.id.option_name)!!
        optionNameTextView.text = title
        optionNameTextView.maxWidth = AppUtil.getScreenWidth(context) - 400
        type = chipType
        val optionImageView = findViewById<ImageView>(R.id.option_circle_image_view)!!
        // Delete chips get the selected background and white text, and only a tap on the close
        // icon reports the deletion, not a tap on the rest of the chip.
        if (chipType == CHIP_TYPE_DELETE) {
            isClickable = true
            isFocusable = true
            chipBackgroundView.setBackgroundResource(R.drawable.chip_selected_background)
            optionNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white))
            optionImageView.setBackgroundResource(R.drawable.ic_close_small)
            optionImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onChipDeleteClicked(title)
                }
            })
        } else if (chipType == CHIP_TYPE_ADD) {
            isClickable = true
            isFocusable = true
            optionImageView.setBackgroundResource(R.drawable.ic_add_small)
            chipBackgroundView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onChipAddClicked(title)
                }
            })
        } else if (chipType == CHIP_TYPE_BOOKING_CLEAR_FILTER) {
            isClickable = true
            isFocusable = true
            optionImageView.visibility = View.GONE
            chipBackgroundView.setBackgroundResource(0)
            optionNameTextView.setPadding(0, 0, 0, 0)
            chipBackgroundView.setPadding(
                0,
                AppUtil.dpToPixel(4f),
                AppUtil.dpToPixel(4f),
                AppUtil.dpToPixel(4f)
            )
            chipBackgroundView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onChipClicked(title, chipType)
                }
            })
        } else if (chipType == CHIP_TYPE_NORMAL) {
            isClickable = false
            isFocusable = false
            optionImageView.visibility = View.GONE
        } else {
            optionImageView.visibility = View.GONE
            chipBackgroundView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onChipClicked(title, chipType)
                }
            })
        }
    }

    /**
     * Applies either the selected style (selected background, white text) or the plain style
     * (default background, secondary black text) and records the state.
     */
    fun setChipSelected(selected: Boolean) {
        val chipBackgroundView = findViewById<ViewGroup>(R.id.chip_background)!!
        val optionNameTextView = findViewById<TextView>(R.id.option_name)!!
        chipSelected = selected
        if (chipSelected) {
            chipBackgroundView.setBackgroundResource(R.drawable.chip_selected_background)
            optionNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            chipBackgroundView.setBackgroundResource(R.drawable.chip_background)
            optionNameTextView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black_secondary
                )
            )
        }
    }

    fun isChipSelected(): Boolean {
        return chipSelected
    }

    /**
     * The number text is always set, with 0 shown as "0", but it only replaces the icon for
     * more-filter and skills chips; every chip type is marked selected.
     */
    fun setMoreFilterNumber(filterNumber: Int) {
        val optionImageView = findViewById<ImageView>(R.id.option_circle_image_view)!!
        val optionNumberTextView = findTextView(this, R.id.option_number_textview)
        optionNumberTextView.text = filterNumber.toString()
        if (type == CHIP_TYPE_BOOKING_MORE_FILTER || type == CHIP_TYPE_USER_SKILLS) {
            optionImageView.visibility = View.GONE
            optionNumberTextView.visibility = View.VISIBLE
        }
        //making chip selected
        setChipSelected(true)
    }

    /**
     * Callbacks for chip taps: deletion from the close icon, add from an add chip, and a general
     * click carrying the chip type.
     */
    interface ChipActionListener {
        fun onChipDeleteClicked(title: String)
        fun onChipAddClicked(title: String)
        fun onChipClicked(title: String, type: Int)
    }
}
