/*
 * Checks the home and Mine screens for a signed-in user with one unread message. Home shows the
 * amount and the unread count and opens messages and Mine. Mine shows the mobile, a red dot for
 * unread mail, and each of its rows starts its own screen. Reading the message through the backend
 * must then clear the dot on a fresh Mine screen.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.HelpActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MessageListActivity;
import com.dravadex.xyhs.ui.activity.MineActivity;
import com.dravadex.xyhs.ui.activity.MyBankCardActivity;
import com.dravadex.xyhs.ui.activity.MyInfoActivity;
import com.dravadex.xyhs.ui.activity.PromoteQuotaActivity;
import com.dravadex.xyhs.ui.activity.RecyclingRecordsAvtivity;
import com.dravadex.xyhs.ui.activity.SettingActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import backend.AccountRoutes;
import backend.User;

public class HomeTest extends AccountTestCase {

    @Test
    public void homeShowsTheUsersDataAndOpensMineWhoseRowsOpenTheirScreens() throws Exception {
        User user = signedIn("13000000001");
        // One unread notice, so the home counter is expected to read "1" and Mine's dot to show.
        AccountRoutes.post(user, "2", "通知", "内容");
        MainActivityV2 home = launch(MainActivityV2.class);
        TextView amount = home.findViewById(R.id.tv_amount);
        // The amount arrives after an asynchronous load; 3000.00 is what the backend reports for
        // this user.
        waitUntil(() -> "3000.00".equals(amount.getText().toString()));
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_message)).getText().toString());
        click(home, R.id.ll_home_message);
        assertEquals(MessageListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.ll_home_mine);
        MineActivity mine = awaitScreen(MineActivity.class);
        assertEquals("13000000001", ((TextView) mine.findViewById(R.id.mCustomTextViewBold)).getText().toString());
        View dot = mine.findViewById(R.id.hongdian);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i.
        int[] rows = {R.id.ll_mybank, R.id.ll_jiekuan, R.id.ll_promote, R.id.ll_xiaoxi, R.id.ll_myinfo, R.id.ll_help, R.id.ll_setting};
        Class<?>[] screens = {MyBankCardActivity.class, RecyclingRecordsAvtivity.class, PromoteQuotaActivity.class,
                MessageListActivity.class, MyInfoActivity.class, HelpActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(mine, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent the latest click started.
            assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }

        // Marks the posted message read through messageinfo with the user's token, expecting it to
        // carry id 1.
        Map<String, String> read = new HashMap<>();
        read.put("id", "1");
        read.put("token", user.token);
        backend.call("messageinfo", read);
        // A newly launched Mine screen loads the unread state afresh, and its dot must become
        // GONE, not merely invisible.
        View dotAfterReading = launch(MineActivity.class).findViewById(R.id.hongdian);
        waitUntil(() -> dotAfterReading.getVisibility() == View.GONE);
    }
}
