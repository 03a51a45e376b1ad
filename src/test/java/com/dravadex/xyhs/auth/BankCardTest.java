/*
 * Runs the bank-card step of the identity chain against the backend. The holder's name must match
 * the stored ID owner and the texted code must match. Only then is the card stored with its bank
 * name, the chain marked done, a 5000.00 limit granted and an assessment event posted on EventBus.
 * A subscriber registered before the flow records every event code for the final check. The second
 * test opens the screen without its TYPE extra, in which case the back key shows a dialog instead
 * of leaving.
 */
package com.dravadex.xyhs.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.AuthSuccessActivity;
import com.dravadex.xyhs.ui.activity.PromoteQuotaActivity;
import com.dravadex.xyhs.ui.activity.SetBankCardActivity;
import com.dravadex.xyhs.ui.activity.TiShengCompleteActivity;
import com.dravadex.xyhs.ui.activity.TishengLogActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AuthRoutes;
import backend.Store;
import backend.User;

public class BankCardTest extends AppTestCase {

    /** Event codes posted while the test runs. */
    public static class Events {
        /**
         * Keeps every received code in arrival order, duplicates included.
         */
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventCenter event) {
            codes.add(event.getEventCode());
        }
    }

    @Test
    public void theCardIsVerifiedBoundAndEndsTheChain() throws Exception {
        User user = signedIn("13900000031");
        // Step 4, with the holder's name and ID already stored, is the state after the company
        // step. APP.setIDCard gives the app the same ID that the backend holds.
        user.authStep = 4;
        user.card_username = "张三";
        user.card_ID = "110101199003071233";
        APP.setIDCard(user.card_ID);
        Events events = new Events();
        EventBus.getDefault().register(events);

        SetBankCardActivity bank = (SetBankCardActivity) follow(new Intent(RuntimeEnvironment.getApplication(),
                SetBankCardActivity.class).putExtra(SetBankCardActivity.TYPE, SetBankCardActivity.SET));
        // This name differs from the stored card_username, so requesting a code is refused with
        // the mismatch toast.
        type(bank, R.id.et_name, "李四");
        type(bank, R.id.et_bankcard, "6222020000123456782");
        type(bank, R.id.et_mobile, "13900000031");
        click(bank, R.id.tv_vcode);
        awaitToast("持卡人与身份证信息不一致");
        type(bank, R.id.et_name, "张三");
        click(bank, R.id.tv_vcode);
        // Waits until the code has reached the backend store, then until outstanding requests have
        // ended, before reading and typing the code.
        waitUntil(() -> backend.store().lastSms("13900000031", AuthRoutes.SMS_BANK_CARD) != null);
        awaitRequests();
        Store.Sms sms = backend.store().lastSms("13900000031", AuthRoutes.SMS_BANK_CARD);

        type(bank, R.id.et_code, sms.code.equals("000000") ? "111111" : "000000");
        click(bank, R.id.bt_next);
        awaitToast("验证码错误或已过期");
        // A rejected code must bind no card.
        assertTrue(user.bankCards.isEmpty());
        type(bank, R.id.et_code, sms.code);
        click(bank, R.id.bt_next);

        // Both screens open from the single submit. 6782 in the message is the last four digits of
        // the typed card number.
        PromoteQuotaActivity promote = awaitScreen(PromoteQuotaActivity.class);
        AuthSuccessActivity success = awaitScreen(AuthSuccessActivity.class);
        assertEquals("审核通过将会放款至您尾号为6782银行卡内",
                ((TextView) success.findViewById(R.id.bank_card)).getText().toString());
        assertEquals("中国工商银行", user.bankCards.get(0).bankName);
        assertEquals(AuthRoutes.DONE, user.authStep);
        assertEquals("5000.00", user.creditLimit.toPlainString());
        assertTrue(events.codes.contains(Api.ASSESSMENT_COMMIT_EVENT));
        EventBus.getDefault().unregister(events);

        // The promote screen stays usable behind the success screen. Its right-hand button opens
        // TishengLogActivity, whose list ends with exactly one item, and bt_promote then opens
        // TiShengCompleteActivity.
        click(promote, R.id.tv_right);
        final TishengLogActivity log = awaitScreen(TishengLogActivity.class);
        waitUntil(() -> ((RecyclerView) log.findViewById(R.id.mLoadMoreRecyclerView)).getAdapter().getItemCount() == 1);
        click(promote, R.id.bt_promote);
        awaitScreen(TiShengCompleteActivity.class);
    }

    @Test
    public void withoutATypeTheScreenIsTheChainsLastStep() throws Exception {
        signedIn("13900000032");
        // The extra named mType is not SetBankCardActivity.TYPE, so the screen runs with no TYPE
        // set.
        SetBankCardActivity bank = (SetBankCardActivity) follow(new Intent(RuntimeEnvironment.getApplication(),
                SetBankCardActivity.class).putExtra("mType", "0"));
        bank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
