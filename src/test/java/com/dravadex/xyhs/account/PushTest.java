/*
 * Checks how an opened push notification is routed by its scence_id extra, and that the push
 * switch in settings takes effect only on the next app start. opened broadcasts what the push
 * library sends, runs the main looper so the receiver acts, and returns the activity it started,
 * or null.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.MessageListActivity;
import com.dravadex.xyhs.ui.activity.PromoteQuotaActivity;
import com.dravadex.xyhs.ui.activity.SettingActivity;
import com.dravadex.xyhs.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends AccountTestCase {

    /** The broadcast the push SDK sends when the user opens a notification. */
    private static Intent opened(String extra) {
        // The broadcast is limited to the app's package, so only its own receiver gets it.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started intent also removes it, so each call sees only the screen its
        // own broadcast opened.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationOpensTheScreenOfItsScence() {
        // Scene 4 opens promote-quota; scene 7 opens the message list.
        assertEquals(PromoteQuotaActivity.class.getName(), opened("{\"scence_id\":\"4\"}").getComponent().getClassName());
        Intent list = opened("{\"scence_id\":\"7\"}");
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver, not from an
        // activity.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An unknown scene opens nothing, while an empty object or empty text falls back to the
        // message list.
        assertNull(opened("{\"scence_id\":\"9\"}"));
        assertEquals(MessageListActivity.class.getName(), opened("{}").getComponent().getClassName());
        assertEquals(MessageListActivity.class.getName(), opened("").getComponent().getClassName());
    }

    @Test
    public void theSwitchTurnedOffStopsPushFromTheNextStart() throws Exception {
        signedIn("13100000001");
        SettingActivity setting = launch(SettingActivity.class);
        assertFalse(JPushInterface.isPushStopped(setting));
        // Turning the switch off stores JPUSH_OFF, the value the next start reads.
        click(setting, R.id.mSwitchCompat);
        assertEquals(SettingActivity.JPUSH_OFF, APP.getSwitchCompat());

        // Building the splash up to resumed plays the next start, which applies the stored
        // setting.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(JPushInterface.isPushStopped(setting));
        // Tapping again turns push back on, which also takes effect from the following start.
        click(launch(SettingActivity.class), R.id.mSwitchCompat);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(JPushInterface.isPushStopped(setting));
    }
}
