/*
 * Renders a drawable as a circular avatar with a coloured presence dot cut into its upper-right
 * edge. On the first draw of a BitmapDrawable, onDraw copies the bitmap, crops it to a circle
 * through roundedBitmap and caches the result in resultDrawable. Each setImage override clears
 * that cache, so the next draw rebuilds it. setUnknownPresenceState, setInVenue and setInLocation
 * each pick a colour, then either repaint at once or call animatePresenceColor. That method tweens
 * currentColor and dotSizeMultiplier, which onDraw reads. Each setter first cancels any running
 * animation, so an old animation stops writing those shared fields.
 */
package prilatia.net.optixapp.widgets

import android.animation.ArgbEvaluator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

class ProfileHeadImageView : AppCompatImageView {
    /**
     * Canvas y grows downward, so 315 degrees puts the dot at the upper right: cos is 0.707 and
     * sin is -0.707.
     */
    private val DOT_ANGLE = 315
    lateinit var paint: Paint
    /**
     * Public to read, but only setInVenue and setInLocation write it; setInLocation always sets it
     * to true.
     */
    var inVenue = false
        private set
    /**
     * These colours hold 0 until init loads them from resources at the end of each constructor.
     */
    private var IN_LOCATION_COLOR = 0
    private var IN_VENUE_COLOR = 0
    private var OUT_OF_VENUE_COLOR = 0
    private var UNKNOWN_STATE_COLOR = 0

    // Larger chop means a bigger gap around the dot.
    private val chopSize = AppUtil.dpToPixel(6f).toFloat()
    /**
     * This is the dot's radius in pixels before dotSizeMultiplier scales it. Because chopSize is
     * larger, a transparent ring of about 1.5dp is left around the dot.
     */
    private val dotSize = AppUtil.dpToPixel(4.5f).toFloat()

    /**
     * Cached circular crop of the current bitmap. A null value means the next onDraw must build it
     * again.
     */
    private var resultDrawable: Drawable? = null
    private val clearDuffMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val srcDuffMode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    /**
     * Property initialisers run before init loads the colours, so this starts at 0 until a state
     * setter assigns it.
     */
    private var currentColor = UNKNOWN_STATE_COLOR
    /**
     * Scales the dot radius. The animation moves it 1.0 to 1.4 and back to 1.0, and cancelling
     * resets it to 1.0.
     */
    private var dotSizeMultiplier = 1.0f
    private var presenceAnimator: AnimatorSet? = null


    /**
     * When false, onDraw stops after drawing the avatar and draws no cut-out and no dot.
     */
    var drawPresenceState = true

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * The hardware layer gives the view its own offscreen buffer, so the CLEAR circle drawn in
     * onDraw erases only this view's pixels.
     */
    private fun init(context: Context) {
        setWillNotDraw(false)
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        UNKNOWN_STATE_COLOR = ContextCompat.getColor(context, R.color.presence_unknown)
        OUT_OF_VENUE_COLOR = ContextCompat.getColor(context, R.color.timeline_gray)
        IN_VENUE_COLOR = ContextCompat.getColor(context, R.color.princeton_orange)
        IN_LOCATION_COLOR = ContextCompat.getColor(context, R.color.checkin_green)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable != null) {
            val cushionSpaceWidth = width.toFloat()
            val cushionSpaceHeight = height.toFloat()
            // Half the smaller side is both the avatar radius and the centre coordinate. For
            // example, a 96×80 view gives 40.
            val cushionSpace = Math.min(cushionSpaceWidth, cushionSpaceHeight) / 2

            // Apply padding round the edges
            val offsetX = cushionSpace - drawable.minimumWidth / 2
            val offsetY = cushionSpace - drawable.minimumHeight / 2

            if (drawable is BitmapDrawable) {
                if (resultDrawable == null) {
                    // Works on a mutable ARGB copy, because both roundedBitmap and the recycle
                    // call below free it, and the drawable's own bitmap must stay intact.
                    val rawBmp = (drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    // The radius argument is the copy's width, so the circular output is width ×
                    // width.
                    var result = roundedBitmap(rawBmp, rawBmp.width)
                    rawBmp.recycle()

                    canvas.drawBitmap(result, offsetX, offsetY, null)
                    resultDrawable = BitmapDrawable(resources, result)
                } else {
                    canvas.drawBitmap((resultDrawable as BitmapDrawable).bitmap, offsetX, offsetY, null)
                }

            } else {
                // For drawables that are not bitmaps, the cached crop is drawn if present;
                // otherwise ImageView's normal drawing is used.
                resultDrawable?.draw(canvas) ?: super.onDraw(canvas)
            }

            // ignores this drawing code unless otherwise indicated.
            // this allows other views to disable this drawing code.
            if (!drawPresenceState)
                return

            //Draws circle to indicated presence state.
            //Circle Center. angle. SOH CAH TOA
            val dotAngle = DOT_ANGLE * (Math.PI / 180)
            // Finds the point on the avatar's edge relative to its centre. Adding cushionSpace
            // moves it to view coordinates: with a radius of 40, 40 × 0.707 ≈ 28, so the dot
            // centre is (68, 12).
            val circlePointX = (cushionSpace * Math.cos(dotAngle)).toInt()
            val circlePointY = (cushionSpace * Math.sin(dotAngle)).toInt()

            //Draw "border" background
            paint.setColor(Color.BLACK)
            // CLEAR ignores the colour and erases a chopSize circle as a gap. The SRC draw below
            // then replaces the pixels inside the gap with the dot.
            paint.xfermode = clearDuffMode
            canvas.drawCircle(circlePointX + cushionSpace, circlePointY + cushionSpace, chopSize, paint)

            //Draw indicator color.
            paint.setColor(currentColor)
            paint.xfermode = srcDuffMode
            canvas.drawCircle(circlePointX + cushionSpace, circlePointY + cushionSpace, dotSize * dotSizeMultiplier, paint)

            //unknown paint needs inner "stroke" which will be drawn here.
            if (currentColor == ContextCompat.getColor(context, R.color.presence_unknown)) {
                paint.setColor(0)
                paint.xfermode = srcDuffMode
                canvas.drawCircle(circlePointX + cushionSpace, circlePointY + cushionSpace, dotSize * dotSizeMultiplier - AppUtil.dpToPixel(1.5f), paint)
            }
        }
    }

    /**
     * Each image setter drops the cached crop, so the next onDraw rebuilds it from the new image.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        resultDrawable = null
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        resultDrawable = null
        super.setImageDrawable(drawable)
    }


    override fun setImageResource(resId: Int) {
        resultDrawable = null
        super.setImageResource(resId)
    }

    /**
     * Scales bmp so its shorter side equals radius, then masks it with a circle into a radius ×
     * radius ARGB bitmap. It recycles sbmp, which is bmp itself when no scaling was needed.
     */
    private fun roundedBitmap(bmp: Bitmap, radius: Int): Bitmap {
        var sbmp = bmp
        val widthLight = bmp.width
        val heightLight = bmp.height
        if (widthLight != radius || heightLight != radius) {
            // For example, a 200×100 bitmap with a radius of 200 gives a factor of 0.5, so it is
            // scaled to 400×200.
            val factor = Math.min(widthLight, heightLight).toFloat() / radius
            val width = (widthLight / factor).toInt()
            val height = (heightLight / factor).toInt()
            sbmp = Bitmap.createScaledBitmap(bmp, width, height, false)
        }

        val output = Bitmap.createBitmap(radius,
                radius, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, radius, radius)

        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)
        paint.setDither(true)
        // Clears to transparent, then draws an opaque circle as the mask. Under SRC_IN only that
        // circle's alpha matters, so the bitmap's pixels survive only inside it.
        canvas.drawARGB(0, 0, 0, 0)
        paint.setColor(Color.parseColor("#BAB399"))
        canvas.drawCircle(radius / 2 + 0.7f, radius / 2 + 0.7f,
                radius / 2 + 0.1f, paint)
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        // Copies only the top-left radius × radius region of the scaled bitmap, without further
        // scaling.
        canvas.drawBitmap(sbmp, rect, rect, paint)

        sbmp.recycle()

        return output
    }

    /**
     * Sets the colour at once, without animation, and leaves inVenue unchanged.
     */
    fun setUnknownPresenceState() {
        cancelPresenceAnimation()
        currentColor = UNKNOWN_STATE_COLOR
        postInvalidate()
    }

    /**
     * Shows indicator state of whether user is in venue.
     * @param inVenue indicates in venue with indicator.
     * @param animate whether the indicator change is animated.
     */
    fun setInVenue(inVenue: Boolean, animate: Boolean = true) {

        this.inVenue = inVenue
        cancelPresenceAnimation()

        var finalColor = if (inVenue) IN_VENUE_COLOR else OUT_OF_VENUE_COLOR

        if (animate) {
            animatePresenceColor(finalColor)
        } else {
            currentColor = finalColor
            postInvalidate()
        }
    }

    /**
     * Indicates that a person is in the specific location.
     * false equates to setInVenue(true)
     */
    fun setInLocation(inLocation: Boolean, animate: Boolean = true) {
        // inLocation only chooses between IN_LOCATION_COLOR and IN_VENUE_COLOR.
        this.inVenue = true
        cancelPresenceAnimation()

        var finalColor = if (inLocation) IN_LOCATION_COLOR else IN_VENUE_COLOR

        if (animate) {
            animatePresenceColor(finalColor)
        } else {
            currentColor = finalColor
            postInvalidate()
        }
    }

    private fun cancelPresenceAnimation() {
        // Cancelling leaves currentColor at its value mid-tween, and that value becomes the start
        // of the next animation.
        presenceAnimator?.cancel()
        presenceAnimator = null
        dotSizeMultiplier = 1.0f
    }

    /**
     * Tweens currentColor to endColor while pulsing the dot size, both over 250 ms. Only the size
     * listener invalidates, which is enough because both animators tick on the same frames.
     */
    private fun animatePresenceColor(endColor: Int) {
        val anim =
                ValueAnimator.ofObject(ArgbEvaluator(), currentColor, endColor)
        anim.setDuration(250)
        anim.setInterpolator(FastOutSlowInInterpolator())

        anim.addUpdateListener({ animation -> this@ProfileHeadImageView.currentColor = animation.getAnimatedValue() as Int })

        //to grow dot momentarily
        val sizeAnim =
                ValueAnimator.ofFloat(1.0f, 1.4f, 1.0f)
        sizeAnim.setDuration(250)
        sizeAnim.setInterpolator(FastOutSlowInInterpolator())

        sizeAnim.addUpdateListener({ animation ->
            this@ProfileHeadImageView.dotSizeMultiplier = animation.getAnimatedValue() as Float
            postInvalidate()
        })

        val anims = AnimatorSet()
        anims.play(anim).with(sizeAnim)
        presenceAnimator = anims
        anims.start()
    }

}
