/*
 * Callbacks for floor-plan gestures: zoom factor, pan deltas, touch point and final position.
 */
package prilatia.net.optixapp.beacons.floorPlan;

public interface FloorGestureListener {
    void zooming(float factor);
    void moving(float deltaX, float deltaY);
    void touched(float touchX, float touchY);
    void stopping(float newX, float newY);

}
