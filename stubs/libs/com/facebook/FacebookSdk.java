// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk; the served SDK signs in through Facebook's
// app or web dialog and its graph host, which can't be reached here): only the members the app calls. The stand-in
// Facebook (its sign-in dialog and graph host) is served by the app's one server setting, "optix.server".
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The first request code of the SDK's activities (the served SDK's default, 0xface). */
    static final int REQUEST_CODE_OFFSET = 0xface;

    private static volatile Context applicationContext;

    private FacebookSdk() {}

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /** True for the request codes the SDK's activities use (the offset and the 100 codes after it). */
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_OFFSET && requestCode < REQUEST_CODE_OFFSET + 100;
    }

    /** The address of a Facebook host's path: on the "optix.server" server when it is set, else as written. */
    static String url(String host, String path) {
        String server = System.getProperty("optix.server");
        return (server == null ? "https:/" : server) + "/" + host + "/" + path;
    }
}
