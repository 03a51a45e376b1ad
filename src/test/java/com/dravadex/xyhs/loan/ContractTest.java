/*
 * Opens a loan's detail screen and its two contracts. When the details load, each contract is
 * opened by its own download screen and shown in PDFViewActivity, whose text is checked for the
 * page count and the contract's contents. When the details fail to load, the same buttons start
 * WebViewActivity with a fixed title per contract. The second test repeats the fallback for both
 * the normal and the overdue detail screens.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.DownLoadPdf2Activity;
import com.dravadex.xyhs.ui.activity.DownLoadPdfActivity;
import com.dravadex.xyhs.ui.activity.LoanDeatilActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MyloanActivity;
import com.dravadex.xyhs.ui.activity.OverdueDeatilActivity;
import com.dravadex.xyhs.ui.activity.PDFViewActivity;
import com.dravadex.xyhs.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.User;

public class ContractTest extends LoanTestCase {

    @Test
    public void theLoanDetailOpensItsContractsAsPdfs() throws Exception {
        User user = borrower("13900000101");
        borrow(user, "1000", null);
        click(launch(MainActivityV2.class), R.id.tv_my_loan);
        row(awaitScreen(MyloanActivity.class), 0).performClick();
        LoanDeatilActivity detail = awaitScreen(LoanDeatilActivity.class);
        // 1000 borrowed with 10.00 interest gives the 1010.00 due.
        awaitText(detail, R.id.amount, "1000.00元");
        assertEquals("10.00元", text(detail, R.id.interest));
        assertEquals("1010.00元", text(detail, R.id.should_paid_amount));
        assertEquals("待还款", text(detail, R.id.status_value));

        click(detail, R.id.view_contract);
        awaitScreen(DownLoadPdfActivity.class);
        String shown = text(awaitScreen(PDFViewActivity.class), R.id.pdfView);
        // The shown text is used as the assertion message, so a failure prints what was displayed.
        assertTrue(shown, shown.startsWith("共 1 页"));
        assertTrue(shown, shown.contains("Principal: 1000.00 CNY"));

        click(detail, R.id.view_contract2);
        awaitScreen(DownLoadPdf2Activity.class);
        shown = text(awaitScreen(PDFViewActivity.class), R.id.pdfView);
        assertTrue(shown, shown.contains("XYHS Consulting Service Agreement"));
    }

    @Test
    public void contractsOpenAsWebPagesWhenTheDetailsFailedToLoad() throws Exception {
        User user = borrower("13900000102");
        String id = borrow(user, "1000", null);
        for (Class<? extends Activity> screen : Arrays.asList(LoanDeatilActivity.class, OverdueDeatilActivity.class)) {
            // The backend is offline only while the detail screen loads, so its request fails. The
            // connection is restored before the contract buttons are tapped.
            offline();
            Activity detail = follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id));
            awaitToast("请求失败");
            online();
            click(detail, R.id.view_contract);
            // The title extra of the started WebViewActivity intent tells the loan contract apart
            // from the consulting one.
            assertEquals("借款协议", awaitStarted(WebViewActivity.class).getStringExtra("BUNDLE_KEY_TITLE"));
            click(detail, R.id.view_contract2);
            assertEquals("咨询协议", awaitStarted(WebViewActivity.class).getStringExtra("BUNDLE_KEY_TITLE"));
        }
    }
}
