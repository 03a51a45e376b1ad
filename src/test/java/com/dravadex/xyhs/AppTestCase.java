package com.dravadex.xyhs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravadex.xyhs.http.Api;
import com.loopj.android.http.AsyncHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;
import backend.User;

/**
 * Runs the app under Robolectric against the backend stand-in, started on a free port of this
 * machine for each test class; the app finds it through the xyhs.api.base setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Backend backend;
    private static int toastsSeen;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend();
        backend.start(0);
        System.setProperty("xyhs.api.base", backend.baseUrl());
    }

    /** Each test starts online, with no toasts seen and a fresh event bus (no screens of earlier tests on it). */
    @Before
    public void freshState() {
        online();
        toastsSeen = 0;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Points the app at a port where nothing listens, as when the network is down. */
    protected static void offline() throws IOException {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("xyhs.api.base", "http://localhost:" + closed.getLocalPort() + "/");
    }

    protected static void online() {
        System.setProperty("xyhs.api.base", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper (where HTTP answers arrive) until no request of the app is under way
     * and the condition holds, at most 30 s.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers
                .getStaticField(Api.class, "client")).getThreadPool();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            boolean answered = requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            if (answered && condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Waits until every request the app has made is answered. */
    protected static void awaitRequests() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen the app asked for, as the system would. */
    protected static Activity follow(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the app to ask for the given screen; returns the intent it asked with. */
    protected static Intent awaitStarted(final Class<? extends Activity> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent().getClassName().equals(screen.getName())) {
                        started[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    /** Waits for the app to start the given screen, then starts it. */
    protected static <T extends Activity> T awaitScreen(Class<T> screen) throws Exception {
        return screen.cast(follow(awaitStarted(screen)));
    }

    /** Waits until the latest toast, shown after the one the last call waited for, reads text. */
    protected static void awaitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast())) {
                    toastsSeen = ShadowToast.shownToastCount();
                    return true;
                }
                return false;
            }
        });
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view to click", view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registered user whose session the app holds, as after a login. */
    protected static User signedIn(String mobile) {
        User user = backend.store().addUser(mobile, "abc123");
        backend.store().newToken(user);
        APP.saveToken(user.token);
        APP.setUserId(user.id);
        APP.setName(user.nickname);
        APP.setUserName(user.mobile);
        APP.setIDCard(user.card_ID);
        return user;
    }
}
