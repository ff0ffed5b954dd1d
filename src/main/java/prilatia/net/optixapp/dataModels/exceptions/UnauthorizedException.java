package prilatia.net.optixapp.dataModels.exceptions;

/**
 * Raised instead of calling the server when a call needs a signed-in user and there is none.
 */
public class UnauthorizedException extends Exception {
}
