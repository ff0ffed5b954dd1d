package prilatia.net.optixapp.adapters;

/**
 * A footer row (a note below a section) of a profile options list.
 */
public class FooterItem {

    private final String title;

    public FooterItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
