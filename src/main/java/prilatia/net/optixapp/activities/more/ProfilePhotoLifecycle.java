package prilatia.net.optixapp.activities.more;

import android.net.Uri;

import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * View side of the screens that let the user pick a profile photo or logo, from the camera or the
 * gallery.
 */
public interface ProfilePhotoLifecycle {

    interface View extends Lifecycle.View {

        /**
         * The picked or captured picture is ready under the given uri.
         */
        void showAttachedPicture(Uri uri);

        /**
         * The picture could not be taken or copied.
         */
        void showAttachedPictureFailed();
    }
}
