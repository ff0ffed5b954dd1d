/*
 * Lets an activity take a photo with the camera or pick one through a content chooser, and reports
 * the result as a File through resultCallback. openCamera and openGallery start activities with
 * private request codes. The host must forward onActivityResult, which returns true only for those
 * codes with RESULT_OK. The camera path depends on currentPhotoPath from openCamera, which
 * survives activity recreation only if saveState and restoreState are called. Gallery results are
 * copied by ImageCopier while progressCallback reports loading, and release disposes a copy that
 * is still running.
 */
package prilatia.net.optixapp.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import io.reactivex.disposables.Disposable

import java.io.File

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.rx.ImageCopier

import timber.log.Timber

class PhotoPickerActivityDelegate {
    var disposable: Disposable? = null

    /**
     * The values 2 and 3 must not clash with request codes the host activity uses elsewhere.
     */
    private val REQUEST_CODE_CAPTURE_IMAGE = 2
    private val REQUEST_CODE_PICK_GALLERY = 3

    private val RESIZE_WIDTH_IN_PX = 1280
    private val RESIZE_HEIGHT_IN_PX = 960

    /**
     * Null until openCamera creates a file or restoreState restores the saved path.
     */
    private var currentPhotoPath: String? = null

    var resultCallback: ResultCallback? = null
    var progressCallback: ProgressCallback? = null

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, result: Intent?): Boolean {
        // A cancelled result returns false for any code, so the caller cannot tell a cancel from a
        // foreign request.
        if (resultCode != Activity.RESULT_OK) {
            return false
        }
        if (requestCode == REQUEST_CODE_CAPTURE_IMAGE) {
            // Relies on currentPhotoPath having been set by openCamera or restored after
            // recreation.
            resultCallback?.onSuccess(File(currentPhotoPath))
            return true
        }
        if (requestCode == REQUEST_CODE_PICK_GALLERY) {
            copyFromGallery(activity, result)
            return true
        }
        return false
    }

    fun release() {
        disposable?.dispose()
    }

    fun saveState(outState: Bundle?) {
        // The key must match the one read in restoreState.
        outState?.putString("photo_delegate_photo_path", currentPhotoPath)
    }

    fun restoreState(savedStave: Bundle?) {
        if (savedStave != null && savedStave.containsKey("photo_delegate_photo_path")) {
            currentPhotoPath = savedStave.getString("photo_delegate_photo_path")
        }
    }

    fun openCamera(activity: Activity): Boolean {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = PhotoUtil.createFileInExternalPictureFilesDir(activity)
        // When no file can be created, no camera is started and false lets the caller react.
        if (file != null) {
            currentPhotoPath = file.path
            intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtil.contentUriFromFile(activity, file))
            // The camera app needs write permission on the content URI in order to store the photo
            // there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE)
            return true
        }
        return false
    }

    fun openGallery(activity: Activity): Boolean {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.report_issue_select_file)), REQUEST_CODE_PICK_GALLERY)
        return true
    }

    private fun copyFromGallery(context: Context, intent: Intent?) {
        // A null intent or null data ends silently with no callback, even though onActivityResult
        // still returned true.
        if (intent == null) {
            return
        }
        val uri = intent.data
        if (uri != null) {
            // The picked image is copied within 1280 by 960 px; a second pick disposes the
            // earlier copy before replacing this field.
            disposable?.dispose()
            disposable = ImageCopier(context, uri, RESIZE_WIDTH_IN_PX, RESIZE_HEIGHT_IN_PX)
                    .copy()
                    .subscribe({ outputUri: Uri ->
                        progressCallback?.onLoading(false)
                        // The result File is built from the output URI's path.
                        resultCallback?.onSuccess(File(outputUri.path))
                    }, { throwable: Throwable ->
                        Timber.e(throwable)
                        progressCallback?.onLoading(false)
                        resultCallback?.onError(throwable)
                    })
            // Loading is reported after subscribing, and each outcome reports it as false again.
            progressCallback?.onLoading(true)
        }
    }

    interface ResultCallback {
        fun onSuccess(file: File)
        fun onError(t: Throwable)
    }

    interface ProgressCallback {
        fun onLoading(loading: Boolean)
    }
}
