// Stand-in for the Mapbox Maps SDK for Android (6.x). The served AAR draws with a native renderer
// (libmapbox-gl.so, built for Android's libc and OpenGL ES) that cannot load in a desktop JVM, so Robolectric
// cannot create its MapView. This stand-in keeps what the app gives the map (markers, camera) and draws nothing.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** The marker these options describe, with the id the map gives it. */
    public Marker getMarker(long id) {
        return new Marker(id, position, title, snippet);
    }
}
