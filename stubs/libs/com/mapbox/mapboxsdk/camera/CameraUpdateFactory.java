// Stand-in for the Mapbox Maps SDK for Android (6.x). The served AAR draws with a native renderer
// (libmapbox-gl.so, built for Android's libc and OpenGL ES) that cannot load in a desktop JVM, so Robolectric
// cannot create its MapView. This stand-in keeps what the app gives the map (markers, camera) and draws nothing.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition() {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    /** Centres on the bounds; with no screen to fit them to, the padding has nothing to act on. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newCameraPosition(new CameraPosition.Builder().target(bounds.getCenter()).build());
    }
}
