package prilatia.net.optixapp.dataModels.exceptions;

/**
 * A failed API call as the server or the network layer reported it, in the same three parts as
 * APIResponse.apiError: the code (the server's status code, or APIService's negative codes for
 * network failures), the title (the status message) and the detail text (the reply's
 * "response.message", or the network failure's description).
 */
public class VolleyNetworkException extends Exception {
    public final int code;
    public final String message;
    public final String detail;

    public VolleyNetworkException(int code, String message, String errorMessage) {
        super(message);
        this.code = code;
        this.message = message;
        this.detail = errorMessage;
    }

    /**
     * The title of the error, the same text as message.
     */
    public String getErrorMessage() {
        return message;
    }
}
