/*
 * Builds a user with a lapsed quote and a running lease, then checks the records screen. The lease
 * fills the top panel, while only the lapsed quote is in the history list. Each order opens a
 * details screen whose agreement rows launch documents: the quote's contract opens the PDF screen
 * at a URL carrying its order id, and the lease agreement opens the web view.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.DownLoadPdfActivity;
import com.dravadex.xyhs.ui.activity.RecyclingDetailsActivity;
import com.dravadex.xyhs.ui.activity.RecyclingRecordsAvtivity;
import com.dravadex.xyhs.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.User;

public class RecordsTest extends RecycleTestCase {

    @Test
    public void theRecordsShowTheLeaseAndPastOrdersWithTheirDocuments() throws Exception {
        User user = verified("13900000041");
        String lapsed = quote(user, "Xiaomi", "64 GB", BEST);
        // A quote deadline of 0 lies in the past, so the order reads as lapsed.
        order(lapsed).quoteUntil = 0;
        String lease = leased(user, "Apple", "128 GB");
        RecyclingRecordsAvtivity records = launch(RecyclingRecordsAvtivity.class);
        waitUntil(() -> text(records, R.id.tv_phone_model).equals("手机型号：Apple X"));
        assertEquals("2900.00", text(records, R.id.wait_amount1));
        assertEquals("290.00", text(records, R.id.tv_deposit));
        // The expected date uses the default time zone and yyyy-MM-dd, so it matches only if the
        // screen formats endtime the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(order(lease).endtime)),
                text(records, R.id.tv_collection_date));
        // The overdue badge stays hidden while the lease has not passed its end.
        assertEquals(View.GONE, records.findViewById(R.id.lease_status).getVisibility());

        ListView history = records.findViewById(R.id.lv_recycling_records);
        // The leased order is not counted here; it appears only in the top panel.
        assertEquals(1, history.getAdapter().getCount());
        // getView builds a fresh row for position 0, which is both inspected and passed to
        // performItemClick.
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Xiaomi X", text(row, R.id.tv_record_title));
        assertEquals("已失效", text(row, R.id.tv_record_status));
        history.performItemClick(row, 0, 0);
        RecyclingDetailsActivity details = awaitScreen(RecyclingDetailsActivity.class);
        waitUntil(() -> text(details, R.id.status_name).equals("已失效"));
        assertEquals("1100.00元", text(details, R.id.recoveryPrice));
        LinearLayout documents = details.findViewById(R.id.agreements);
        assertEquals(1, documents.getChildCount());
        documents.getChildAt(0).findViewById(R.id.view_contract).performClick();
        // Viewing the contract starts an activity, so the intent is read from the application's
        // queue of started activities.
        Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownLoadPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("url").endsWith("recycle/contract/" + lapsed + ".pdf"));

        click(records, R.id.rl_l1);
        RecyclingDetailsActivity current = awaitScreen(RecyclingDetailsActivity.class);
        waitUntil(() -> text(current, R.id.status_name).equals("租赁中"));
        LinearLayout leaseDocuments = current.findViewById(R.id.agreements);
        assertEquals("租赁协议", text(leaseDocuments.getChildAt(1), R.id.agreement_name));
        leaseDocuments.getChildAt(1).findViewById(R.id.view_contract).performClick();
        awaitScreen(WebViewActivity.class);
    }
}
