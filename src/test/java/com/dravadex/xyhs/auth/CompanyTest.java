/*
 * Fills the company screen in the two modes chosen by the mType string extra, then checks what the
 * backend user keeps. Mode 0 saves the company and the email, moves authStep from 3 to 4 and opens
 * the bank-card screen in SET mode. Mode 1 saves only the email and just closes the screen.
 */
package com.dravadex.xyhs.auth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.SetBankCardActivity;
import com.dravadex.xyhs.ui.activity.UnitInformationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.User;

public class CompanyTest extends AppTestCase {

    private static UnitInformationActivity open(String mType) throws Exception {
        return (UnitInformationActivity) follow(new Intent(RuntimeEnvironment.getApplication(),
                UnitInformationActivity.class).putExtra("mType", mType));
    }

    @Test
    public void theCompanyIsSavedAndTheBankCardIsNext() throws Exception {
        User user = signedIn("13900000021");
        user.authStep = 3;
        UnitInformationActivity unit = open("0");
        click(unit, R.id.bt_next);
        // The empty-name check produces its toast at once, without waiting. The malformed email
        // below is checked only after an awaited toast, and that check leaves authStep at 3.
        assertEquals("请输入单位名", ShadowToast.getTextOfLatestToast());
        type(unit, R.id.ed_company_name, "星河科技有限公司");
        type(unit, R.id.ed_company_address, "北京市海淀区中关村大街1号");
        type(unit, R.id.ed_company_phone, "010-88886666");
        // An address without @ must be refused.
        type(unit, R.id.ed_email_address, "zhang.example.com");
        click(unit, R.id.bt_next);
        awaitToast("邮箱格式不正确");
        assertEquals(3, user.authStep);

        type(unit, R.id.ed_email_address, "zhang@example.com");
        click(unit, R.id.bt_next);
        SetBankCardActivity bank = awaitScreen(SetBankCardActivity.class);
        // The bank-card screen must be opened with TYPE set to SET; the 0 passed to getIntExtra is
        // only the fallback when the extra is missing.
        assertEquals(SetBankCardActivity.SET, bank.getIntent().getIntExtra(SetBankCardActivity.TYPE, 0));
        assertEquals("星河科技有限公司", user.company_name);
        assertEquals("zhang@example.com", user.email);
        assertEquals(4, user.authStep);
    }

    @Test
    public void theEmailModeSavesOnlyTheEmail() throws Exception {
        User user = signedIn("13900000022");
        UnitInformationActivity unit = open("1");
        type(unit, R.id.ed_email_address, "li@example.com");
        click(unit, R.id.bt_next);
        waitUntil(unit::isFinishing);
        assertEquals("li@example.com", user.email);
        // Mode 1 leaves the company name empty and leaves the step untouched at 0.
        assertEquals("", user.company_name);
        assertEquals(0, user.authStep);
    }
}
