package prilatia.net.optixapp.utilities.rx

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.Single
import java.io.FileOutputStream
import java.io.IOException
import prilatia.net.optixapp.utilities.PhotoUtil

/**
 * Copies a picked image (a content Uri) into a new file of the app's pictures directory, scaled
 * down to about the given size. Emits the file Uri of the copy on the main thread.
 */
class ImageCopier(
        private val context: Context,
        private val uri: Uri,
        private val maxWidthInPx: Int,
        private val maxHeightInPx: Int
) {

    fun copy(): Single<Uri> =
            Single.fromCallable {
                val bitmap = PhotoUtil.decodeSampledBitmapFromUri(context, uri, maxWidthInPx, maxHeightInPx)
                        ?: throw IOException("Cannot decode image $uri")
                val file = PhotoUtil.createFileInExternalPictureFilesDir(context)
                        ?: throw IOException("External storage is not mounted")
                FileOutputStream(file).use { ostream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
                }
                Uri.fromFile(file)
            }.withDefaultThreading()
}
