// Stand-in for the Mapbox Maps SDK for Android (6.x). The served AAR draws with a native renderer
// (libmapbox-gl.so, built for Android's libc and OpenGL ES) that cannot load in a desktop JVM, so Robolectric
// cannot create its MapView. This stand-in keeps what the app gives the map (markers, camera) and draws nothing.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class Marker {

    private final long id;
    private final LatLng position;
    private final String title;
    private final String snippet;

    Marker(long id, LatLng position, String title, String snippet) {
        this.id = id;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    public long getId() {
        return id;
    }
}
