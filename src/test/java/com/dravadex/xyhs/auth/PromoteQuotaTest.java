/*
 * Opens the quota screen, waits for its five-step list and reads each step's notice by position.
 * With authStep 2, the step at index 1 shows as done and index 2 does not, and promoting opens the
 * contacts screen. An operator check recorded 16 days ago shows as expired, and promoting then
 * leads through OverdueActivity back to the operator form.
 */
package com.dravadex.xyhs.auth;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.entity.AuthInfoEntity;
import com.dravadex.xyhs.ui.activity.EmerContactActivity;
import com.dravadex.xyhs.ui.activity.MoblieAuthActivity;
import com.dravadex.xyhs.ui.activity.OverdueActivity;
import com.dravadex.xyhs.ui.activity.PromoteQuotaActivity;

import org.junit.Test;

import backend.AuthRoutes;
import backend.User;

public class PromoteQuotaTest extends AppTestCase {

    private static PromoteQuotaActivity open() throws Exception {
        PromoteQuotaActivity promote = launch(PromoteQuotaActivity.class);
        final ListView steps = promote.findViewById(R.id.lv_auth);
        // The list fills asynchronously, so positions are read only once all five steps are
        // present.
        waitUntil(() -> steps.getCount() == 5);
        return promote;
    }

    private static String notice(PromoteQuotaActivity promote, int step) {
        ListView steps = promote.findViewById(R.id.lv_auth);
        // Each list item is an AuthInfoEntity.AuthInfo.ListBean, and its notice field holds the
        // status text shown for that step.
        return ((AuthInfoEntity.AuthInfo.ListBean) steps.getItemAtPosition(step)).notice;
    }

    @Test
    public void theStepsAreShownAndTheFirstUnfinishedOpens() throws Exception {
        User user = signedIn("13900000041");
        user.authStep = 2;
        PromoteQuotaActivity promote = open();
        assertEquals("已认证", notice(promote, 1));
        assertEquals("未认证", notice(promote, 2));
        click(promote, R.id.bt_promote);
        awaitScreen(EmerContactActivity.class);
    }

    @Test
    public void anExpiredOperatorCheckAsksToAuthoriseAgain() throws Exception {
        User user = signedIn("13900000042");
        user.authStep = AuthRoutes.DONE;
        // 16 days in milliseconds is 1,382,400,000; the 16L keeps the arithmetic in long.
        user.mobileAuthTime = System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000;
        PromoteQuotaActivity promote = open();
        assertEquals("已过期，请重新授权", notice(promote, 1));
        click(promote, R.id.bt_promote);
        OverdueActivity overdue = awaitScreen(OverdueActivity.class);
        // On this screen, sign_out leads to the operator form, not to login.
        click(overdue, R.id.sign_out);
        awaitScreen(MoblieAuthActivity.class);
    }
}
