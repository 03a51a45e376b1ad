/*
 * Checks the loan records screens against loans made directly on the backend. The first test makes
 * two paid-out loans of 1000 and 500 and an 800 draft, back-dates the third entry, and follows
 * each row by its state. The rows lead to the detail, the overdue detail, the overdue list with
 * its repayment, and the draft back into the loan form. The second test saves an expired token so
 * both lists are refused, then restores it and posts an event that should reload both.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dream.library.eventbus.EventCenter;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.LoanActivity;
import com.dravadex.xyhs.ui.activity.LoanAmountActivity;
import com.dravadex.xyhs.ui.activity.LoanDeatilActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MyloanActivity;
import com.dravadex.xyhs.ui.activity.OverdueDeatilActivity;
import com.dravadex.xyhs.ui.activity.RepaymentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.time.LocalDate;

import backend.LoanRoutes;
import backend.User;

public class RecordsTest extends LoanTestCase {

    @Test
    public void myLoansShowTotalsAndOpenEachLoanByItsState() throws Exception {
        User user = borrower("13900000401");
        borrow(user, "1000", null);
        borrow(user, "500", null);
        call("add", "money", "800", "token", user.token);
        // Going by the asserts below, the list runs newest first: row 0 is the 800 draft, row 1
        // the 500 loan and row 2 the 1000 loan made overdue here.
        backend.area(LoanRoutes.class).loansOf(user).get(2).endDate = LocalDate.now().minusDays(3);

        click(launch(MainActivityV2.class), R.id.tv_my_loan);
        MyloanActivity loans = awaitScreen(MyloanActivity.class);
        // 1580 = 1010 owed on the 1000 loan + 505 on the 500 loan + 65 in overdue charges. The
        // screen splits the total into an integer part with its dot and then two decimals.
        awaitText(loans, R.id.wait_amount1, "1580.");
        assertEquals("00", text(loans, R.id.wait_amount2));
        assertEquals("1", text(loans, R.id.wait_quantity));
        assertEquals("1", text(loans, R.id.overdue_quantity));
        assertEquals("待提交", text(row(loans, 0), R.id.tv_state));
        assertEquals("已逾期", text(row(loans, 2), R.id.tv_state));

        row(loans, 1).performClick();
        LoanDeatilActivity detail = awaitScreen(LoanDeatilActivity.class);
        awaitText(detail, R.id.should_paid_amount, "505.00元");
        row(loans, 2).performClick();
        OverdueDeatilActivity overdue = awaitScreen(OverdueDeatilActivity.class);
        awaitText(overdue, R.id.overDay, "3天");
        assertEquals("50.00元", text(overdue, R.id.overdue_liquidation));
        // Over 3 days overdue on the 1000 loan, the charges are a flat 50 plus 15 in interest.
        assertEquals("15.00元", text(overdue, R.id.overdue_interest));

        click(loans, R.id.ll_overdue);
        LoanAmountActivity overdueList = awaitScreen(LoanAmountActivity.class);
        // The 1010 owed plus the 50 and 15 in overdue charges gives 1075.
        assertEquals("1075.00", text(row(overdueList, 0), R.id.tv_price));
        row(overdueList, 0).performClick();
        awaitText(awaitScreen(OverdueDeatilActivity.class), R.id.amount, "1000.00元");
        row(overdueList, 0).findViewById(R.id.bt_huankuan).performClick();
        RepaymentActivity repayment = awaitScreen(RepaymentActivity.class);
        // For an overdue loan the tv_amor_loan option is hidden, while RepaymentTest expects it
        // shown for a loan still in term.
        assertEquals(View.GONE, repayment.findViewById(R.id.tv_amor_loan).getVisibility());

        // The draft row's button reopens the loan form with its 800 amount filled in.
        row(loans, 0).findViewById(R.id.bt_huankuan).performClick();
        LoanActivity resumed = awaitScreen(LoanActivity.class);
        assertEquals("800", text(resumed, R.id.et_money));
    }

    @Test
    public void listsRefusedForAnExpiredSessionLoadAgainOnTheNextRefresh() throws Exception {
        User user = borrower("13900000402");
        borrow(user, "1000", null);
        // The app's saved token is overwritten, so the list requests come back as a lapsed
        // session.
        APP.saveToken("expired");
        MyloanActivity loans = launch(MyloanActivity.class);
        awaitToast("登录已失效，请重新登录");
        click(loans, R.id.ll_still);
        LoanAmountActivity owed = awaitScreen(LoanAmountActivity.class);
        awaitToast("登录已失效，请重新登录");

        APP.saveToken(user.token);
        // Both screens are expected to reload on this event and succeed with the restored token.
        EventBus.getDefault().post(new EventCenter(4));
        // 1010.00 is the 1000 loan plus its 1% interest.
        assertEquals("1010.00", text(row(loans, 0), R.id.tv_price));
        assertEquals("1010.00", text(row(owed, 0), R.id.tv_price));
    }
}
