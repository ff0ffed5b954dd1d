package prilatia.net.optixapp.utilities;

/**
 * A button of an API error dialog: its label and what a click on it does.
 */
public class ApiErrorDialogButton {

    public final String label;
    public final Runnable action;

    public ApiErrorDialogButton(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }
}
