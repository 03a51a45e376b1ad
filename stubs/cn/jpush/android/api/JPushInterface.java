// Stand-in for the JPush Android SDK (cn.jpush.android), which no registry serves: written from
// this app's calls. It talks to no server and sends nothing; it only records the state the app
// asks for, in static fields.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED =
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED =
            "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK =
            "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** Extra holding the custom JSON payload of a message or notification. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean sInitialized;
    private static boolean sStopped;
    private static Set<String> sTags = Collections.emptySet();

    private JPushInterface() {
    }

    /**
     * Marks the service as initialised. A stopped service stays stopped.
     */
    public static synchronized void init(Context context) {
        // This only sets a flag. The JPush SDK starts its push service here and registers the
        // device with its server; nothing connects in this stub, and no registration ID is ever
        // produced or broadcast.
        sInitialized = true;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    /**
     * True after stopPush until the next resumePush.
     */
    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    /**
     * Records the tags (replacing earlier ones) and reports success (code 0) to the callback
     * straight away, with a null alias.
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        // The callback runs at once, on the calling thread, and always gets code 0. In the JPush
        // SDK the result comes later, after a server round trip, and can be a failure code.
        Set<String> copy;
        synchronized (JPushInterface.class) {
            copy = tags == null ? Collections.<String>emptySet()
                    : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
            sTags = copy;
        }
        if (callback != null) {
            callback.gotResult(0, null, copy);
        }
    }
}
