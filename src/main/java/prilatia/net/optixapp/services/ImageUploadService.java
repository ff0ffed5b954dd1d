/*
 * Uploads the image at a given URI, either as the user's profile picture or, when an org id of 0
 * or more is given, as that team's logo. upload packs the URI string and org id into an intent.
 * onStartCommand copies them into fields, decodes a downsampled bitmap and passes it to the API
 * class, with this service as the callback. Every callback deletes the local file and stops the
 * service; the success callbacks also post an ImageUploadedEvent on RxBus.
 */
package prilatia.net.optixapp.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.File;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.PhotoUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;

import timber.log.Timber;

public class ImageUploadService extends Service  implements APIAuthService.APIAuthService_SetProfilePic, APITeamService.APITeamService_setTeamLogo {

    /**
     * Passed as both the requested width and the requested height to the sampled decoder.
     */
    public static final int UPLOAD_PICTURE_SIZE = 1280;
    Uri uri = null;
    /**
     * -1 means no team, which selects the profile-picture upload.
     */
    int orgId = -1;

    public static void upload(Context context, Uri imageUri) {
        // Any non-Activity context, such as the application context, is rejected before anything
        // starts.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("You must not call this service on the background! Call it from activity or use Job scheduler.");
        }
        upload(context, imageUri, -1);
    }

    public static void upload(Context context, Uri imageUri, int orgId) {
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("You must not call this service on the background! Call it from activity or use Job scheduler.");
        }

        Intent intent = new Intent(context, ImageUploadService.class);
        // A null URI adds no extra, so on a service's first start the uri field stays null and the
        // service stops at once.
        if (imageUri != null) {
            intent.putExtra("uri", imageUri.toString());
        }

        intent.putExtra("orgId", orgId);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Throws, so any attempt to bind to this service fails; the service is only usable through
        // startService.
        throw new IllegalStateException("No binding for this service");
    }

    @Override
    public void onCreate() { super.onCreate(); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both the extra and a non-null value are required; otherwise uri keeps its previous
        // value, which is null on a first start.
        if (intent != null && intent.hasExtra("uri")) {
            if (intent.getStringExtra("uri") != null) {
                uri = Uri.parse(intent.getStringExtra("uri"));
            }
        }

        if (intent != null && intent.hasExtra("orgId")) {
            orgId = intent.getIntExtra("orgId", -1);
        }

        // Example: orgId 42 selects the logo upload, orgId -1 selects the profile upload, and a
        // null uri stops the service whatever the orgId is.
        if (uri == null) {
            stopSelf();
        } else if (orgId > -1) {
            uploadLogoImage();
        } else {
            uploadProfileImage();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadProfileImage() {
        try {
            Bitmap bitmap = createBitmap(uri);
            // A null bitmap means decoding failed; the file is removed and the service stops
            // without calling the API.
            if (bitmap == null) {
                deleteImage(uri);
                stopSelf();
                return;
            }
            APIAuthService apiAuthService = new APIAuthService(this);
            apiAuthService.setProfilePic(bitmap, this);

        } catch (Exception e) {
            stopSelf();
        }
    }

    private void uploadLogoImage() {
        try {
            Bitmap bitmap = createBitmap(uri);
            if (bitmap == null) {
                deleteImage(uri);
                stopSelf();
                return;
            }
            APITeamService apiTeamService = new APITeamService(this);
            apiTeamService.setTeamLogo(orgId, bitmap, this);

        } catch (Exception e) {
            stopSelf();
        }
    }

    private Bitmap createBitmap(Uri uri) {
        return PhotoUtil.decodeSampledBitmapFromUri(this, uri, UPLOAD_PICTURE_SIZE, UPLOAD_PICTURE_SIZE);
    }

    /**
     * Treats the URI path as a local file path and logs whether the file was deleted, could not be
     * deleted, or did not exist; a null URI is ignored.
     */
    public static void deleteImage(Uri uri) {

        if (uri == null) return;

        File file = new File(uri.getPath());

        if (file.exists()) {

            if (file.delete()) {
                Timber.i("ImageUpload file deleted");
            } else {
                Timber.i("ImageUpload file not deleted");
            }

        } else {
            Timber.i("ImageUpload file does not exist");
        }
    }

    @Override
    public void apiAuthService_SetProfilePicSuccess() {
        Timber.i("ImageUpload file upload success");
        // The file is deleted before the event is posted, and stopSelf comes last.
        deleteImage(uri);
        RxBus.instance().send(new Events.ImageUploadedEvent());
        stopSelf();
    }

    @Override
    public void apiAuthService_SetProfilePicFailed(int errorCode, String message1, String message2) {
        // The file is deleted on failure as well, so a retry needs a new image.
        Timber.i("ImageUpload file upload failed: " + errorCode + ", " + message1 + message2);
        deleteImage(uri);
        stopSelf();
    }

    @Override
    public void apiTeamService_setTeamLogoSuccess(String response) {
        Timber.i("ImageUpload file upload success");
        deleteImage(uri);
        RxBus.instance().send(new Events.ImageUploadedEvent());
        stopSelf();
    }

    @Override
    public void apiTeamService_setTeamLogoFailed(String uploadUUID, int errorCode, String message1, String message2) {
        Timber.i("ImageUpload file upload failed: " + errorCode + ", " + message1 + message2);
        deleteImage(uri);
        stopSelf();
    }
}
