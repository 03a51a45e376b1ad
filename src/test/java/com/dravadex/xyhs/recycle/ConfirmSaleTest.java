/*
 * Drives the quote confirmation screen from the recycling records. The agreement checkboxes gate
 * the sale: with the lease box clear the sale goes to the invoice upload, and with it checked it
 * goes to the lease confirmation with its book value and rent. openQuote is reused so that a
 * second, fresh confirmation screen starts with both boxes cleared. The last part swaps the server
 * for a fixed bank-list reply with no data and reopens the lease screen from its own intent.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.ConfirmInfoActivity;
import com.dravadex.xyhs.ui.activity.ConfirmSellActivity;
import com.dravadex.xyhs.ui.activity.RecyclingRecordsAvtivity;
import com.dravadex.xyhs.ui.activity.UpLoadInvoiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.User;

public class ConfirmSaleTest extends RecycleTestCase {

    /**
     * Opens the top quote from the records screen and waits until its price has loaded, so later
     * clicks act on a filled-in screen.
     */
    private static ConfirmSellActivity openQuote(RecyclingRecordsAvtivity records) throws Exception {
        click(records, R.id.rl_l1);
        ConfirmSellActivity sell = awaitScreen(ConfirmSellActivity.class);
        waitUntil(() -> text(sell, R.id.tv_amount).equals("￥1100"));
        return sell;
    }

    @Test
    public void theQuoteIsSoldOutrightOrWithLeaseBack() throws Exception {
        User user = verified("13900000011");
        String id = quote(user, "Xiaomi", "64 GB", BEST);
        RecyclingRecordsAvtivity records = launch(RecyclingRecordsAvtivity.class);
        waitUntil(() -> text(records, R.id.wait_amount1).equals("1100.00"));
        ConfirmSellActivity sell = openQuote(records);
        assertEquals("手机型号：Xiaomi X", text(sell, R.id.tv_mobile_type));
        click(sell, R.id.tv_lease_immediately);
        assertEquals("请同意回收协议、租赁协议", ShadowToast.getTextOfLatestToast());
        // ll_lease and ll_agree_lease both toggle this one box, which the next clicks prove by
        // checking it and then clearing it.
        CheckBox lease = sell.findViewById(R.id.cb_agree_lease);
        click(sell, R.id.ll_agree_deal);
        click(sell, R.id.ll_lease);
        assertTrue(lease.isChecked());
        click(sell, R.id.ll_agree_lease);
        assertFalse(lease.isChecked());
        // With only the deal agreed, the button takes the outright-sale path and hands the quote's
        // order id to the invoice screen.
        click(sell, R.id.tv_lease_immediately);
        assertEquals(id, awaitScreen(UpLoadInvoiceActivity.class).getIntent().getStringExtra("orderID"));
        click(sell, R.id.im_back);
        assertTrue(sell.isFinishing());

        ConfirmSellActivity again = openQuote(records);
        click(again, R.id.ll_agree_deal);
        click(again, R.id.ll_agree_lease);
        click(again, R.id.tv_lease_immediately);
        ConfirmInfoActivity info = awaitScreen(ConfirmInfoActivity.class);
        assertEquals("935.00元", text(info, R.id.tv_book_value));
        assertEquals("55.00元", text(info, R.id.tv_rent));
        assertTrue(again.isFinishing());

        // Only the bank-list path answers from here, with a reply lacking data. The reopened
        // screen, built from the same intent, must still show the book value and fall back to its
        // choose-a-card prompt.
        answering("banklist", "{\"code\":0,\"msg\":\"成功\"}"); // no card data
        ConfirmInfoActivity noCards = (ConfirmInfoActivity) follow(info.getIntent());
        awaitRequests();
        assertEquals("935.00元", text(noCards, R.id.tv_book_value));
        assertEquals("请选择银行卡 >", text(noCards, R.id.tv_bank_name));
    }
}
