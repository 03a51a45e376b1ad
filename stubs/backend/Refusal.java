// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

/**
 * A business refusal: thrown by a route, answered as {code, msg} with HTTP 200 and no data.
 */
public class Refusal extends RuntimeException {

    /** A parameter is missing or malformed. */
    public static final int BAD_REQUEST = 1001;
    /** The token is missing or invalid; the client logs out. */
    public static final int NOT_LOGGED_IN = 1008;
    /** No route for the path. */
    public static final int NOT_FOUND = 404;
    /** A route failed unexpectedly. */
    public static final int SERVER_ERROR = 500;

    public final int code;

    public Refusal(int code, String msg) {
        super(msg);
        if (code == 0) {
            throw new IllegalArgumentException("a refusal needs a code other than 0");
        }
        this.code = code;
    }
}
