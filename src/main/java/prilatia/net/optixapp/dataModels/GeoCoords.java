/*
 * Holds an immutable pair of double coordinates, x and y.
 */
package prilatia.net.optixapp.dataModels;

public class GeoCoords {
    public final double x;
    public final double y;

    public GeoCoords(double x, double y){
        this.x = x;
        this.y = y;
    }
}
