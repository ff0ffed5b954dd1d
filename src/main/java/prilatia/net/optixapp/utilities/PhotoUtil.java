/*
 * Helpers for photos: decoding an image from a Uri at a reduced sample size, turning it upright
 * from its EXIF orientation, scaling, JPEG and Base64 encoding, and making files and FileProvider
 * Uris in the app's external pictures directory. decodeSampledBitmapFromUri chains
 * calculateInSampleSize and rotatePhoto. The file helpers check isExternalDirMounted first and
 * return null when storage is not mounted.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtil {

    public static boolean isExternalDirMounted() {
        // Get the external storage state to determine if the media is available
        // and readable. If the storage is in any other state, return false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Reads the EXIF orientation of the file at picturePath and rotates the bitmap about its
     * centre by 90, 180 or 270 degrees; any other orientation value uses 0. A null image returns
     * null, and an EXIF read failure returns the input bitmap unchanged.
     */
    public static Bitmap rotatePhoto(Bitmap image, String picturePath) {
        Bitmap rotatedBitmap = image;

        if (image == null)
            return null;

        try {
            ExifInterface exif = new ExifInterface(picturePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, (float) image.getWidth() / 2, (float) image.getHeight() / 2);
            // Creating the bitmap through the matrix sizes it to the rotated bounds, so a
            // 4000x3000 image rotated by 90 comes back as 3000x4000.
            rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),
                    matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * Reads the dimensions left in options by a bounds-only decode and returns 1 when the image
     * fits both limits; otherwise it returns the rounded ratio for the side picked by the branch
     * below. Example: 4000x3000 with reqWidth 1000 and reqHeight 1000 takes the width > height
     * branch and gives round(3000 / 1000) = 3.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions and the second decodes at the
     * computed inSampleSize. The result is then passed through rotatePhoto. Any exception makes
     * the method return null.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri photoUri, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            InputStream boundsStream = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            InputStream decodeStream = context.getContentResolver().openInputStream(photoUri);
            Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
            decodeStream.close();

            bitmap = rotatePhoto(bitmap, photoUri.getPath());
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses as JPEG at quality 80 and Base64-encodes with DEFAULT flags, which break the
     * output into lines; any exception, such as one from a null bitmap, returns null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String imageBase64 = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            byte[] array = os.toByteArray();
            imageBase64 = Base64.encodeToString(array, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }

        return imageBase64;
    }

    /**
     * Scales so the shorter side becomes newSize, keeping the aspect ratio, without filtering.
     * Example: 400x300 with newSize 200 gives width 200 * 400 / 300 = 266 (integer division) and
     * height 200.
     */
    public static Bitmap createBitmapWithSizeAndBitmap(int newSize, Bitmap srcBitmap) {
        int height, width;
        if (srcBitmap.getHeight() > srcBitmap.getWidth()) {
            height = (newSize * srcBitmap.getHeight()) / srcBitmap.getWidth();
            width = newSize;
        } else {
            width = (newSize * srcBitmap.getWidth()) / srcBitmap.getHeight();
            height = newSize;
        }
        return Bitmap.createScaledBitmap(srcBitmap, width, height, false);
    }

    /**
     * Creates an empty file named JPEG_<yyyyMMdd_HHmmss>_ plus random digits and .jpg in the
     * pictures dir; createTempFile adds the random part, so two calls in the same second still get
     * different names.
     */
    public static File createFileInExternalPictureFilesDir(Context context)
            throws IOException {
        if (!isExternalDirMounted())
            return null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", /* suffix */
                storageDir /* directory */);
    }

    /**
     * Only builds the path <uuid>.jpg in the pictures dir; the file is neither created nor checked
     * for existence.
     */
    public static File getPhotoFileFromExternalDirectory(Context context, String uuid) throws IOException {
        if (!isExternalDirMounted())
            return null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, uuid + ".jpg");
    }

    public static File getPNGFileFromExternalDirectory(Context context, String uuid) throws IOException {
        if (!isExternalDirMounted())
            return null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, uuid + ".png");
    }

    /**
     * The authority must match the FileProvider declared for the app, and the file must lie under
     * a path that provider exposes, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri contentUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "prilatia.net.optixapp.workup.fileprovider", file);
    }
}
