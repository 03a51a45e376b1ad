/*
 * Submits the operator-check form and follows the loading screen it opens. With the user's own
 * mobile, the loading screen keeps polling until the check finishes. Then ContinueImproveActivity
 * and the contacts step follow, with authStep 2 and an auth time recorded. Another person's mobile
 * is refused, which closes the loading screen and leaves authStep at 1.
 */
package com.dravadex.xyhs.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.ContinueImproveActivity;
import com.dravadex.xyhs.ui.activity.EmerContactActivity;
import com.dravadex.xyhs.ui.activity.MoblieAuthActivity;
import com.dravadex.xyhs.ui.activity.MoblieAuthLoadingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.User;

public class MobileAuthTest extends AppTestCase {

    /** Fills the form and opens the loading screen it hands the values to. */
    private static MoblieAuthLoadingActivity submit(String mobile, String password) throws Exception {
        MoblieAuthActivity form = launch(MoblieAuthActivity.class);
        click(form, R.id.bt_next);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, mobile);
        type(form, R.id.et_idcard, password);
        click(form, R.id.bt_next);
        assertEquals("请同意授权信息", ShadowToast.getTextOfLatestToast());
        click(form, R.id.ll);
        click(form, R.id.bt_next);
        return awaitScreen(MoblieAuthLoadingActivity.class);
    }

    @Test
    public void theOperatorCheckRunsUntilDoneThenContactsAreNext() throws Exception {
        final User user = signedIn("13900000001");
        user.authStep = 1;
        final MoblieAuthLoadingActivity loading = submit("13900000001", "123456");
        // the operator needs a while: the screen polls every 2 s of its clock, here 4 times a second
        waitUntil(() -> {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The wait ends when the loading screen closes itself, however many polls that takes.
            return loading.isFinishing();
        });
        // ContinueImproveActivity opens first, and EmerContactActivity after it.
        awaitScreen(ContinueImproveActivity.class);
        awaitScreen(EmerContactActivity.class);
        assertEquals(2, user.authStep);
        assertTrue(user.mobileAuthTime > 0);
    }

    @Test
    public void anotherPersonsMobileIsRefused() throws Exception {
        User user = signedIn("13900000002");
        user.authStep = 1;
        final MoblieAuthLoadingActivity loading = submit("13900000009", "123456");
        awaitToast("请使用本人注册的手机号认证");
        assertTrue(loading.isFinishing());
        assertEquals(1, user.authStep);
    }
}
