package prilatia.net.optixapp.api;

/**
 * Marker type of every API*Service delegate interface, so a CallerItem can hold any of them.
 */
public interface APIGenericDelegate {
}
