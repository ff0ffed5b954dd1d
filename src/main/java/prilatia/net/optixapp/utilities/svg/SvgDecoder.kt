/*
 * Decodes an input stream into a parsed SVG for Glide and sets the document size to the requested
 * width and height, so the transcoders render at that size.
 */
package prilatia.net.optixapp.utilities.svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    @Throws(IOException::class)
    override fun decode(source: InputStream,
                        width: Int,
                        height: Int,
                        options: Options): Resource<SVG>? {
        try {
            val svg = SVG.getFromInputStream(source)

            // SvgBitmapTranscoder reads these back as pixel sizes; a value below 1 makes it use
            // the viewBox instead.
            svg.setDocumentWidth(width.toFloat())
            svg.setDocumentHeight(height.toFloat())

            return SimpleResource(svg)
        } catch (ex: SVGParseException) {
            // Parse failures are rethrown as the IOException this method declares.
            throw IOException("Cannot load SVG from stream", ex)
        }

    }

    /**
     * Every stream is accepted; a stream that is not SVG fails later in decode.
     */
    override fun handles(source: InputStream, options: Options): Boolean = true
}
