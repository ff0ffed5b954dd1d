/*
 * Rasterises a parsed SVG into an ARGB_8888 bitmap sized from the document's width and height,
 * falling back to its viewBox extents for any dimension that is not positive.
 */
package prilatia.net.optixapp.utilities.svg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgBitmapTranscoder : ResourceTranscoder<SVG, Bitmap> {

    override fun transcode(toTranscode: Resource<SVG>,
                           options: Options): Resource<Bitmap> {
        val svg = toTranscode.get()

        // Example: a document width of 0 with viewBox left 10 and right 110 gives 100 pixels;
        // toInt drops any fraction.
        val width = if (svg.documentWidth.toInt() > 0) svg.documentWidth.toInt()
        else (svg.documentViewBox.right - svg.documentViewBox.left).toInt()

        val height = if (svg.documentHeight.toInt() > 0) svg.documentHeight.toInt()
        else (svg.documentViewBox.bottom - svg.documentViewBox.top).toInt()

        // The picture is recorded at the bitmap's own size, so drawing it at the canvas origin
        // fills the bitmap.
        val picture = svg.renderToPicture(width, height)
        val drawable = PictureDrawable(picture)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        canvas.drawPicture(drawable.picture)

        return SimpleResource(bitmap)
    }
}
