package prilatia.net.optixapp.venueSettings;

@SuppressWarnings("WeakerAccess")
public final class Constants {

    public static final String STRIPE_PUBLIC_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String API_PATH = "https://service-host.example/api/";
    /**
     * Minutes; time values are snapped to multiples of this, e.g. 15 gives :00, :15, :30, :45.
     */
    public static final int TIME_SNAP_INTERVAL = 15;
}
