package prilatia.net.optixapp.api;

/**
 * What a service remembers about one request it started: the tag that tells its apiResponse and
 * apiError which handler to run, the delegate to report to, and an optional value the handler
 * needs again when the reply arrives.
 */
public class CallerItem {
    public final String requestTag;
    public final APIGenericDelegate caller;
    public final Object parameters;

    public CallerItem(String requestTag, APIGenericDelegate caller) {
        this(requestTag, caller, null);
    }

    public CallerItem(String requestTag, APIGenericDelegate caller, Object parameters) {
        this.requestTag = requestTag;
        this.caller = caller;
        this.parameters = parameters;
    }
}
