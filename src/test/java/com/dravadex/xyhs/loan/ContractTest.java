package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.DownLoadPdf2Activity;
import com.dravadex.xyhs.ui.activity.DownLoadPdfActivity;
import com.dravadex.xyhs.ui.activity.LoanDeatilActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MyloanActivity;
import com.dravadex.xyhs.ui.activity.PDFViewActivity;

import org.junit.Test;

import backend.User;

public class ContractTest extends LoanTestCase {

    @Test
    public void theLoanDetailOpensItsContractsAsPdfs() throws Exception {
        User user = borrower("13900000101");
        borrow(user, "1000", null);
        click(launch(MainActivityV2.class), R.id.tv_my_loan);
        row(awaitScreen(MyloanActivity.class), 0).performClick();
        LoanDeatilActivity detail = awaitScreen(LoanDeatilActivity.class);
        awaitText(detail, R.id.amount, "1000.00元");
        assertEquals("10.00元", text(detail, R.id.interest));
        assertEquals("1010.00元", text(detail, R.id.should_paid_amount));
        assertEquals("待还款", text(detail, R.id.status_value));

        click(detail, R.id.view_contract);
        awaitScreen(DownLoadPdfActivity.class);
        String shown = text(awaitScreen(PDFViewActivity.class), R.id.pdfView);
        assertTrue(shown, shown.startsWith("共 1 页"));
        assertTrue(shown, shown.contains("Principal: 1000.00 CNY"));

        click(detail, R.id.view_contract2);
        awaitScreen(DownLoadPdf2Activity.class);
        shown = text(awaitScreen(PDFViewActivity.class), R.id.pdfView);
        assertTrue(shown, shown.contains("XYHS Consulting Service Agreement"));
    }
}
