/*
 * Drives the settings screen of a signed-in user through Robolectric, checking each tap by reading
 * the next intent the screen started, so every check must directly follow its own tap. One test
 * covers the two password screens and the dialler. The other covers sign-out: cancelling starts
 * nothing, while confirming opens login, clears the token and finishes every open screen.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.ChangePwdActivity;
import com.dravadex.xyhs.ui.activity.ChangeTransactionPwdActivity;
import com.dravadex.xyhs.ui.activity.LoginActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MineActivity;
import com.dravadex.xyhs.ui.activity.SettingActivity;

import org.junit.Test;

public class SettingTest extends AccountTestCase {

    @Test
    public void settingsOpenThePasswordScreensAndTheDialler() throws Exception {
        signedIn("12900000001");
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.ll_change_pwd);
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        click(setting, R.id.ll_trans_pwd);
        assertEquals(ChangeTransactionPwdActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // The contact row asks for confirmation first. Only the confirm answer leads to a started
        // intent, and that intent's data is a tel: URI.
        click(setting, R.id.ll_lianxi);
        answerDialog("确定");
        assertEquals("tel:4000-000-000", shadowOf(setting).getNextStartedActivity().getDataString());
    }

    @Test
    public void signingOutClearsTheSessionAndLeavesOnlyLogin() throws Exception {
        signedIn("12900000002");
        // Home and mine are opened before settings so the test can check that sign-out finishes
        // them too, not only the settings screen.
        MainActivityV2 home = launch(MainActivityV2.class);
        MineActivity mine = launch(MineActivity.class);
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.sign_out);
        answerDialog("取消");
        // getNextStartedActivity consumes each started intent it returns, so null here means the
        // cancelled sign-out launched nothing at all.
        assertNull(shadowOf(setting).getNextStartedActivity());
        click(setting, R.id.sign_out);
        answerDialog("确定");
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertNull(APP.getToken());
        assertTrue(home.isFinishing() && mine.isFinishing() && setting.isFinishing());
    }
}
