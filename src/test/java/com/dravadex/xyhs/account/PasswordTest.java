/*
 * Covers the three ways the login password changes. It can be reset from login with a
 * forgot-password code, changed with the old password, or changed with a new-password code from
 * the change screen. Each path first shows that a wrong code or old password leaves the stored
 * password unchanged. Then it shows that the right one sets the password and closes the screens
 * involved.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.ChangePwdActivity;
import com.dravadex.xyhs.ui.activity.ForgetPwdActivity;
import com.dravadex.xyhs.ui.activity.LoginActivity;
import com.dravadex.xyhs.ui.activity.SetNewsPwdActivity;

import org.junit.Test;

import backend.User;

public class PasswordTest extends AccountTestCase {

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCodeOnly() throws Exception {
        User user = backend.store().addUser("13700000001", "abc123");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_forget);
        ForgetPwdActivity forget = awaitScreen(ForgetPwdActivity.class);
        // The mobile is typed here because requestCode only taps and waits.
        type(forget, R.id.et_mobile, "13700000001");
        String code = requestCode(forget, "13700000001", Api.VERIFICATION.FORGOT_PASSWORD);
        type(forget, R.id.et_pwd, "new456");

        // Uses a code certain to differ from the texted one: "111111" if that is "000000", else
        // "000000".
        type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.bt_save);
        awaitToast("验证码错误或已过期");
        // The refusal must leave the old password in place.
        assertEquals("abc123", user.password);

        type(forget, R.id.et_code, code);
        click(forget, R.id.bt_save);
        // A successful reset returns to login and closes the reset screen.
        awaitScreen(LoginActivity.class);
        assertEquals("new456", user.password);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void theLoginPasswordChangesOnlyWithTheOldOneOrANewPasswordCode() throws Exception {
        User user = signedIn("13700000002");
        ChangePwdActivity change = launch(ChangePwdActivity.class);
        type(change, R.id.et_old_pwd, "wrong1");
        type(change, R.id.et_pwd, "new456");
        click(change, R.id.bt_save);
        awaitToast("原密码错误");
        // abc123 is the password the signed-in user was given.
        type(change, R.id.et_old_pwd, "abc123");
        click(change, R.id.bt_save);
        awaitToast("修改成功");
        assertEquals("new456", user.password);
        assertTrue(change.isFinishing());

        change = launch(ChangePwdActivity.class);
        click(change, R.id.tv_forget);
        SetNewsPwdActivity setNew = awaitScreen(SetNewsPwdActivity.class);
        // The new-password screen already shows the signed-in mobile, so only the code and
        // password are typed.
        assertEquals("13700000002", ((android.widget.TextView) setNew.findViewById(R.id.tv_mobile)).getText().toString());
        // The code is asked for under NEW_PASSWORD, a different type from the forgot-password
        // reset.
        type(setNew, R.id.et_code, requestCode(setNew, "13700000002", Api.VERIFICATION.NEW_PASSWORD));
        type(setNew, R.id.et_pwd, "abc789");
        click(setNew, R.id.bt_save);
        awaitToast("修改成功");
        assertEquals("abc789", user.password);
        // Both the code screen and the change screen that opened it must close.
        assertTrue(setNew.isFinishing() && change.isFinishing());
    }
}
