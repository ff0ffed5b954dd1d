/*
 * Turns a parsed SVG into a Drawable by letting SvgBitmapTranscoder rasterise it and wrapping the
 * resulting bitmap in a BitmapDrawable.
 */
package prilatia.net.optixapp.utilities.svg

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder(private val context: Context) : ResourceTranscoder<SVG, Drawable> {

    /**
     * One instance is reused for every call; it keeps no state between calls.
     */
    private val bitmapTranscoder: SvgBitmapTranscoder = SvgBitmapTranscoder()

    override fun transcode(toTranscode: Resource<SVG>,
                           options: Options): Resource<Drawable> {
        val bitmapResource = bitmapTranscoder.transcode(toTranscode, options)
        // Passing the context's resources sets the drawable's target density from the display.
        val drawable = BitmapDrawable(context.resources, bitmapResource.get())

        return SimpleResource(drawable)
    }
}
