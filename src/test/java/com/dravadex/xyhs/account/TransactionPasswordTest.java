/*
 * Checks the transaction-password screens against the backend user that signedIn returns,
 * asserting on its transPassword field after each save. Changing the password needs the right old
 * one and a six-digit new one. The forgotten-password flow replaces it using a texted code, and
 * success closes both the forget screen and the change screen beneath it.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.ChangeTransactionPwdActivity;
import com.dravadex.xyhs.ui.activity.ForGetTransactionPwdActivity;

import org.junit.Test;

import backend.User;

public class TransactionPasswordTest extends AccountTestCase {

    @Test
    public void theTransactionPasswordChangesOnlyWithTheOldOne() throws Exception {
        User user = signedIn("13600000001");
        // Sets the stored password directly on the backend user, so the old-password check has a
        // known value to match.
        user.transPassword = "123456";
        ChangeTransactionPwdActivity change = launch(ChangeTransactionPwdActivity.class);
        // Each failing attempt carries exactly one fault. This one has a wrong old password with a
        // valid new one; the next has the correct old password with a four-digit new one.
        type(change, R.id.et_old_pwd, "654321");
        type(change, R.id.et_pwd, "112233");
        click(change, R.id.bt_save);
        awaitToast("交易密码错误");
        type(change, R.id.et_old_pwd, "123456");
        type(change, R.id.et_pwd, "1122");
        click(change, R.id.bt_save);
        awaitToast("交易密码须为6位数字");
        type(change, R.id.et_pwd, "112233");
        click(change, R.id.bt_save);
        awaitToast("交易密码修改成功");
        assertEquals("112233", user.transPassword);
        assertTrue(change.isFinishing());
    }

    @Test
    public void aForgottenTransactionPasswordIsSetWithATextedCode() throws Exception {
        User user = signedIn("13600000002");
        ChangeTransactionPwdActivity change = launch(ChangeTransactionPwdActivity.class);
        click(change, R.id.tv_forget);
        ForGetTransactionPwdActivity forget = awaitScreen(ForGetTransactionPwdActivity.class);
        String code = requestCode(forget, "13600000002", Api.VERIFICATION.TRANSACTION_PASSWORD);
        type(forget, R.id.et_pwd, "135790");
        // Picks a code guaranteed to differ from the real one: 000000, unless the real code is
        // 000000, in which case 111111.
        type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.bt_save);
        awaitToast("验证码错误或已过期");
        type(forget, R.id.et_code, code);
        click(forget, R.id.bt_save);
        awaitToast("交易密码设置成功");
        assertEquals("135790", user.transPassword);
        // Success must close the change screen that opened the forget screen, as well as the
        // forget screen itself.
        assertTrue(forget.isFinishing() && change.isFinishing());
    }
}
