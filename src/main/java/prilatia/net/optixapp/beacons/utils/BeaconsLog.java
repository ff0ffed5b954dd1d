/*
 * Adds the fixed tag optix.beacons to beacon-module log calls and forwards each call to Timber at
 * the matching level. The class holds no state and cannot be instantiated.
 */
package prilatia.net.optixapp.beacons.utils;

import timber.log.Timber;

public final class BeaconsLog {

    /**
     * Every level method except the two wtf overloads sends its message under this tag.
     */
    public static final String TAG = "optix.beacons";

    private BeaconsLog() {

    }

    public static void v(String message, Object... args) {
        Timber.tag(TAG).v(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.tag(TAG).i(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.tag(TAG).d(message, args);
    }

    public static void w(String message, Object... args) {
        Timber.tag(TAG).w(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.tag(TAG).e(message, args);
    }

    public static void e(Throwable throwable) {
        Timber.tag(TAG).e(throwable);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        Timber.tag(TAG).e(throwable, message, args);
    }

    /**
     * Unlike the other methods, this goes straight to Timber without applying TAG.
     */
    public static void wtf(Throwable throwable) {
        Timber.wtf(throwable);
    }

    public static void wtf(Throwable throwable, String message, Object... args) {
        Timber.wtf(throwable, message, args);
    }

}
