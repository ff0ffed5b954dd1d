package prilatia.net.optixapp.venueSettings;

@SuppressWarnings("WeakerAccess")
public final class Constants {

    public static final String STRIPE_PUBLIC_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
    public static final String API_PATH = "https://service-host.example/api/";
    /**
     * Minutes; time values are snapped to multiples of this, e.g. 15 gives :00, :15, :30, :45.
     */
    public static final int TIME_SNAP_INTERVAL = 15;

    /**
     * Every server address the app names goes through here. With the system property
     * "optix.server" set (e.g. http://127.0.0.1:8089), "https://host/path" becomes
     * "http://127.0.0.1:8089/host/path", so that one setting points all of them at a server on this
     * machine; without it the address stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("optix.server");
        return server == null ? url : server + "/" + url.replaceFirst("^https?://", "");
    }

    /**
     * The reverse of serverUrl: an address on the "optix.server" server, as a page loaded in a web view
     * reports it, back to the "https://host/path" the app checks it as; any other address as it is.
     */
    public static String appUrl(String url) {
        String server = System.getProperty("optix.server");
        return server == null || url == null || !url.startsWith(server + "/") ? url : "https://" + url.substring(server.length() + 1);
    }
}
