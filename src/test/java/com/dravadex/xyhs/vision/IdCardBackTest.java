/*
 * A signed-in user with an open borrow is sent from the home screen to the ID-back and mailbox
 * screen. That screen refuses to continue without the back photo, then uploads the photo and saves
 * the mailbox on the user before closing.
 */
package com.dravadex.xyhs.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.IdCardEmailActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.User;

public class IdCardBackTest extends VisionTestCase {

    @Test
    public void homeAsksABorrowerForTheBackOfTheCardWhichGoesUpWithTheMailbox() throws Exception {
        User user = signedIn("13900000601");
        // With one open borrow, launching the home screen must lead straight to this step.
        user.openBorrows = 1;
        launch(MainActivityV2.class);
        IdCardEmailActivity screen = awaitScreen(IdCardEmailActivity.class);
        click(screen, R.id.bt_next);
        assertEquals("请拍摄身份证反面照片", ShadowToast.getTextOfLatestToast());
        photographBack(screen);
        type(screen, R.id.ed_email_address, "wangwu@example.com");
        click(screen, R.id.bt_next);
        // The user record is checked only after the screen closes, which is when both uploads are
        // expected to be done.
        waitUntil(screen::isFinishing);
        assertTrue(user.idBackUploaded);
        assertEquals("wangwu@example.com", user.email);
    }
}
