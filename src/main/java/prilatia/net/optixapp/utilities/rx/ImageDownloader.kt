/*
 * Downloads images with Picasso, saves them as PNG files in the external directory and emits each
 * file's Uri through a Flowable; two checks tell whether a bundled drawable or a saved file
 * already exists for a name.
 */
package prilatia.net.optixapp.utilities.rx

import android.graphics.Bitmap
import android.net.Uri
import com.squareup.picasso.Picasso
import io.reactivex.Flowable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.isHttpUrl

open class ImageDownloader(private val app: PrilatiaApplication) {

    // Uses picasso library to download a file.
    private val picasso:  Picasso = Picasso.with(app)

    /**
     * getIdentifier yields 0 when no resource with this name exists in that package.
     */
    fun missingDrawable(resIdentifier: String): Boolean {
        return app.resources.getIdentifier(resIdentifier,
                "drawable",
                "prilatia.net.optixapp.workup") == 0
    }

    fun missingFile(fileName: String): Boolean {
        val extFile: File? = PhotoUtil.getPNGFileFromExternalDirectory(app, fileName)
        return extFile == null || !extFile.exists()
    }

    fun downloadFile(url: String?, fileName: String, resizedWidthInPx: Int = -1): Flowable<Uri> {
        // Bad arguments surface as stream errors, unlike failures during the download below, which
        // become Uri.EMPTY.
        if (isHttpUrl(url).not())  {
            return Flowable.error(IOException("Image url is not a valid HTTP link."))
        }

        if (fileName.isEmpty()) {
            return Flowable.error(IOException("Destination image fileName must not be empty."))
        }

        // Runs on the subscribing thread.
        return Flowable.fromCallable {
            val bMap = picasso.load(url).apply {
                // A width of 200 fits the image into a 200 by 200 box, keeping its aspect ratio;
                // zero or less keeps the original size.
                if (resizedWidthInPx > 0) resize(resizedWidthInPx, resizedWidthInPx)
                if (resizedWidthInPx > 0) centerInside()
            }.get() ?: throw IOException()

            val extFile: File = PhotoUtil.getPNGFileFromExternalDirectory(app, fileName) ?: throw IOException()
            FileOutputStream(extFile).use { ostream ->
                bMap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            }

            Uri.fromFile(extFile)
        }.onErrorReturn {
            Uri.EMPTY
        }
    }
}
