package prilatia.net.optixapp.venue;

import android.net.Uri;

/**
 * Venue identity and setup state held on the device, keyed by the active venue id.
 */
public interface VenueManager {
    int getVenueId();

    void setVenueId(int id);

    Uri getVenueLogoImageDirectoryUri();

    void setVenueLogoImageDirectoryUri(Uri uri);

    boolean isNetwork();

    void setNetwork(boolean isNetwork);

    boolean isVenueSelected();

    boolean isOptixShowcase();

    boolean isOptixContainer();
}
