// Stand-in for the Mapbox Maps SDK for Android (6.x). The served AAR draws with a native renderer
// (libmapbox-gl.so, built for Android's libc and OpenGL ES) that cannot load in a desktop JVM, so Robolectric
// cannot create its MapView. This stand-in keeps what the app gives the map (markers, camera) and draws nothing.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private double zoom = 0;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
