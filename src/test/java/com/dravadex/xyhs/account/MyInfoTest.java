/*
 * Fills in a user's card name, ID and first emergency contact in the backend. It then checks that
 * the profile screen shows them and opens the messages, contact and edit screens. On the edit
 * screen, an ID in the wrong format is refused, and an 18-character one ending in X is saved to
 * the user.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.EditEmerContactActivity;
import com.dravadex.xyhs.ui.activity.EditMyInfoActivity;
import com.dravadex.xyhs.ui.activity.MessageListActivity;
import com.dravadex.xyhs.ui.activity.MineActivity;
import com.dravadex.xyhs.ui.activity.MyInfoActivity;

import org.junit.Test;

import backend.User;

public class MyInfoTest extends AccountTestCase {

    /**
     * Reads a TextView's text as a String for the equality checks.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserAndOpensTheScreensThatEditIt() throws Exception {
        User user = signedIn("12800000001");
        user.card_username = "张三";
        user.card_ID = "110101199001011234";
        // Relation code "2" must be shown as "母亲" on the first contact row.
        user.contactRelations[0] = "2";
        user.contactPhones[0] = "13900001111";
        // The profile is reached from Mine, as a user would reach it, rather than launched
        // directly.
        click(launch(MineActivity.class), R.id.ll_myinfo);
        MyInfoActivity info = awaitScreen(MyInfoActivity.class);
        waitUntil(() -> "张三".equals(text(info, R.id.tv_name)));
        assertEquals("母亲", text(info, R.id.contact_1));
        assertEquals("13900001111", text(info, R.id.contact_1_phone));
        click(info, R.id.im_right);
        assertEquals(MessageListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        click(info, R.id.rl_contact);
        assertEquals(EditEmerContactActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        click(info, R.id.rl_unit);
        EditMyInfoActivity edit = awaitScreen(EditMyInfoActivity.class);
        // The edit form is filled asynchronously, so the test waits for the name before typing.
        waitUntil(() -> "张三".equals(text(edit, R.id.ed_name)));
        type(edit, R.id.ed_ID, "1101");
        type(edit, R.id.ed_company_name, "某某科技");
        click(edit, R.id.tv_right);
        // "1101" is too short to be an ID number, so the save is refused with the format message.
        awaitToast("身份证号格式不正确");
        type(edit, R.id.ed_ID, "11010119900101123X");
        click(edit, R.id.tv_right);
        awaitToast("修改成功");
        assertEquals("11010119900101123X", user.card_ID);
        // After a save, APP's stored name equals the company name just typed.
        assertEquals("某某科技", APP.getName());
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());
    }
}
