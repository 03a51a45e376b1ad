/*
 * Walks the registration screen: a code is requested for a mobile, and the code the backend
 * recorded as texted is typed back with a password. A new user must then exist and be signed in.
 * The refusal test checks the order of checks: an empty mobile at save, then a malformed mobile
 * when asking for a code, then a wrong code. After the wrong code, no user and no token may exist.
 */
package com.dravadex.xyhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.User;

public class RegisterTest extends AppTestCase {

    /**
     * Types the mobile, taps the code link and blocks until the backend has logged a message to
     * that mobile, so the caller can read the code without racing the request.
     */
    private static void requestCode(RegisterActivity register, final String mobile) throws Exception {
        type(register, R.id.et_mobile, mobile);
        click(register, R.id.tv_vcode);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store().lastSms(mobile) != null;
            }
        });
    }

    @Test
    public void aNewMobileRegistersWithTheTextedCodeAndIsSignedIn() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        requestCode(register, "13900000001");
        type(register, R.id.et_code, backend.store().lastSms("13900000001").code);
        type(register, R.id.et_pwd, "abc123");
        click(register, R.id.bt_save);

        awaitScreen(MainActivityV2.class);
        User user = backend.store().userByMobile("13900000001");
        assertNotNull(user);
        assertEquals(user.token, APP.getToken());
        assertEquals("13900000001", APP.getUserName());
    }

    @Test
    public void emptyFieldsABadMobileAndAWrongCodeAreRefused() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.bt_save);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // "12345" is refused on the code tap itself, before the save button is involved.
        type(register, R.id.et_mobile, "12345");
        click(register, R.id.tv_vcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        requestCode(register, "13900000002");
        // Picks a code sure to differ from the texted one: "111111" if the texted code is
        // "000000", else "000000".
        type(register, R.id.et_code, "000000".equals(backend.store().lastSms("13900000002").code) ? "111111" : "000000");
        type(register, R.id.et_pwd, "abc123");
        click(register, R.id.bt_save);
        awaitToast("验证码错误或已过期");
        // A wrong code must not create the account.
        assertNull(backend.store().userByMobile("13900000002"));
        assertNull(APP.getToken());
    }
}
