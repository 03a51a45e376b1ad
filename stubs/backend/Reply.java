// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The JSON envelope {code, msg, data}. code is always sent; data is left out when null.
 */
public class Reply {

    /** Msg of a success when the route doesn't choose one. */
    public static final String OK_MSG = "成功";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int code;
    public final String msg;
    public final Object data;

    private Reply(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** Success with the default msg. */
    public static Reply ok(Object data) {
        return new Reply(0, OK_MSG, data);
    }

    /** Success with a msg the client shows. */
    public static Reply ok(String msg, Object data) {
        return new Reply(0, msg, data);
    }

    /** A refusal: code other than 0, a msg, no data. */
    public static Reply refuse(int code, String msg) {
        return new Reply(code, msg, null);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public static Gson gson() {
        return GSON;
    }
}
