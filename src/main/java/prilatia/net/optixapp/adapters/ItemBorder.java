package prilatia.net.optixapp.adapters;

/**
 * A border row (a divider line) of a profile options list.
 */
public class ItemBorder {
}
