/*
 * Drives the login screen through Robolectric against the in-process backend and checks what a
 * login leaves in APP's saved session. One test signs in with the right password and expects the
 * home screen plus the user's token, id, nickname and mobile to be saved. One checks the order of
 * refusals: mobile first, then password, then the backend's wrong-password answer, with no token
 * stored. One checks that the password field's masking follows the eye checkbox.
 */
package com.dravadex.xyhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravadex.xyhs.ui.activity.LoginActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.User;

public class LoginTest extends AppTestCase {

    @Test
    public void rightPasswordSavesTheSessionAndOpensHome() throws Exception {
        User user = backend.store().addUser("13800000001", "abc123");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.bt_save);

        awaitScreen(MainActivityV2.class);
        assertEquals(user.token, APP.getToken());
        assertEquals(user.id, APP.getSavedUserId());
        assertEquals(user.nickname, APP.getName());
        assertEquals("13800000001", APP.getUserName());
        // The ID card is saved as an empty string, not null, for a user who has none.
        assertEquals("", APP.getIDCard());
        // The login screen closes itself once home opens, so back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        backend.store().addUser("13800000002", "abc123");
        LoginActivity login = launch(LoginActivity.class);
        // With both fields empty, only the mobile message is shown; the password is checked only
        // after a mobile is typed.
        click(login, R.id.bt_save);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13800000002");
        click(login, R.id.bt_save);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_pwd, "wrong123");
        click(login, R.id.bt_save);
        awaitToast("密码错误");
        // A refused login must leave the token unset: null, not an empty string.
        assertEquals(null, APP.getToken());
    }

    @Test
    public void theEyeShowsOrMasksThePassword() {
        LoginActivity login = launch(LoginActivity.class);
        EditText pwd = login.findViewById(R.id.et_pwd);
        CheckBox eye = login.findViewById(R.id.cbDisplayPassword);
        // Checked means masked. Unchecking leaves no PasswordTransformationMethod on the field,
        // and checking puts one back.
        eye.setChecked(false);
        assertTrue(!(pwd.getTransformationMethod() instanceof PasswordTransformationMethod));
        eye.setChecked(true);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
