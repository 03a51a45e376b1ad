/*
 * Checks a lease-back payout for a user with no transaction password. The confirmation screen
 * first makes them set one and rejects a wrong entry. It then pays the quote to the bound card and
 * marks the order leased. Replaying the same intent proves a leased order cannot be paid again.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.ConfirmInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.RecycleRoutes;
import backend.User;

public class LeaseTest extends RecycleTestCase {

    /**
     * Waits for the bound card to load, shown with the last four digits of CARD, 0128, then
     * commits and accepts the confirm dialog.
     */
    private static ConfirmInfoActivity confirm(Intent intent) throws Exception {
        ConfirmInfoActivity info = (ConfirmInfoActivity) follow(intent);
        waitUntil(() -> text(info, R.id.tv_bank_name).equals("中国工商银行(0128)"));
        click(info, R.id.confirm_commit);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        return info;
    }

    @Test
    public void theLeasePaysTheCardOnceATransactionPasswordIsSet() throws Exception {
        User user = verified("13900000021");
        user.transPassword = null;
        String id = quote(user, "Xiaomi", "64 GB", BEST);
        // The intent carries the order id and a live confirmOrder reply serialized to JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmInfoActivity.class)
                .putExtra("orderID", id)
                .putExtra("responseString", backend.call("confirmOrder", params("orderID", id, "token", user.token)).toJson());
        ConfirmInfoActivity info = confirm(intent);
        setPassword(info, "135790");
        // The new password reaches the backend asynchronously, so the test waits for the user
        // record to change before the next entry.
        waitUntil(() -> "135790".equals(user.transPassword));
        typePassword(info, "111111");
        awaitToast("交易密码错误");
        typePassword(info, "135790");
        String msg = text(awaitResult("恭喜您，回收成功"), R.id.tv_content);
        assertTrue(msg, msg.startsWith("回收款935.00元已转入中国工商银行(尾号0128)"));
        assertEquals(RecycleRoutes.LEASED, order(id).status);
        assertEquals(cardId(user), order(id).bankId);

        typePassword(confirm(intent), "135790");
        assertEquals("订单当前状态不能回收", text(awaitResult("很抱歉，回收失败"), R.id.tv_content));
    }
}
