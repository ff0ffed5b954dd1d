// Stand-in for the Mapbox Maps SDK for Android (6.x). The served AAR draws with a native renderer
// (libmapbox-gl.so, built for Android's libc and OpenGL ES) that cannot load in a desktop JVM, so Robolectric
// cannot create its MapView. This stand-in keeps what the app gives the map (markers, camera) and draws nothing.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    /** The one instance of the process, made with the first context and access token given. */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        }
        return instance;
    }
}
