package prilatia.net.optixapp.dataModels;

/**
 * A custom link the venue adds to the app's menu (the venue's "app_links"): a title and the web
 * address it opens.
 */
public class ExtensionLink {
    private final int appLinkId;
    private final int venueId;
    private final int status;
    private final String title;
    private final String url;

    public ExtensionLink(int appLinkId, int venueId, int status, String title, String url) {
        this.appLinkId = appLinkId;
        this.venueId = venueId;
        this.status = status;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
