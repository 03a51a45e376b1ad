/*
 * Starts the app as the home-screen launcher would and checks where the splash leads: to login
 * after two seconds with no session, to home with a saved one. The first test also draws the login
 * screen it reaches into target/start.png. Native graphics mode is what lets drawing a view into a
 * bitmap yield real pixels.
 */
package com.dravadex.xyhs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dravadex.xyhs.ui.activity.LoginActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: the manifest's launcher activity under APP, against the backend stand-in. The first
 * test is also the README's start command: it pictures the screen reached in target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    /**
     * Asks the package manager for the package's launcher intent, so the activity started is
     * whichever the manifest marks as launcher, and hands it to follow.
     */
    private static Activity launchFromLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(launch);
    }

    @Test
    public void withoutASessionTheSplashOpensLoginAfterTwoSeconds() throws Exception {
        Activity splash = launchFromLauncher();
        // Back at the splash is not reported as handled, yet the splash keeps running and has
        // started nothing before its delay ends.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        // Advancing the paused main looper by two seconds runs the splash's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = awaitScreen(LoginActivity.class);
        assertTrue(splash.isFinishing());
        picture(login, new File("target/start.png"));
    }

    @Test
    public void withASavedSessionTheSplashOpensHome() throws Exception {
        // Saves a session before launch so the splash takes the signed-in branch.
        signedIn("13700000001");
        launchFromLauncher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(awaitScreen(MainActivityV2.class));
    }

    /**
     * Idles the looper so pending layout and posted work finish, then draws the decor view at its
     * laid-out size into an ARGB_8888 bitmap. The bitmap is written as PNG, with the parent folder
     * created first. A view of zero width or height makes createBitmap throw.
     */
    private static void picture(Activity screen, File out) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
