/*
 * Repays a 1000 loan in full from the records list and checks each screen on the way. It checks
 * the repayment amount and card, and the completion screen with the restored limit and the earned
 * coupon. It also checks that the records list updates in place and that the coupon's use button
 * opens the loan form with the coupon applied.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.AmortCompleteActivity;
import com.dravadex.xyhs.ui.activity.LoanActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MyloanActivity;
import com.dravadex.xyhs.ui.activity.RepaymentActivity;

import org.junit.Test;

import backend.User;

public class RepaymentTest extends LoanTestCase {

    @Test
    public void repayingInFullSettlesTheLoanAndEarnsACoupon() throws Exception {
        User user = borrower("13900000501");
        borrow(user, "1000", null);
        click(launch(MainActivityV2.class), R.id.tv_my_loan);
        MyloanActivity loans = awaitScreen(MyloanActivity.class);
        assertEquals("去还款", text(row(loans, 0), R.id.bt_huankuan));
        row(loans, 0).findViewById(R.id.bt_huankuan).performClick();

        RepaymentActivity repayment = awaitScreen(RepaymentActivity.class);
        // 1010 is the 1000 borrowed plus 1.00% interest, shown split into an integer part and a
        // decimal part.
        awaitText(repayment, R.id.amount1, "1010");
        assertEquals("00", text(repayment, R.id.amount2));
        assertEquals("中国工商银行(2344)", text(repayment, R.id.tv_bank));
        // tv_amor_loan is shown for a loan still in term, unlike the overdue case in RecordsTest.
        assertEquals(View.VISIBLE, repayment.findViewById(R.id.tv_amor_loan).getVisibility());
        click(repayment, R.id.bt_huankuan);
        press(keypad(repayment), PASSWORD);

        AmortCompleteActivity done = awaitScreen(AmortCompleteActivity.class);
        assertEquals("1010.00", text(done, R.id.add_mount));
        // The limit is back to the full 3000 once the loan is settled.
        assertEquals("3000.00", text(done, R.id.avilable_amount));
        assertEquals("按时还款奖励券", text(done, R.id.tv_titles));
        assertEquals(View.GONE, done.findViewById(R.id.ll_time).getVisibility());
        // The earlier MyloanActivity is read again, so it must have refreshed while the completion
        // screen was on top.
        awaitText(row(loans, 0), R.id.tv_state, "已还款");
        // With nothing left owed, the integer part is 0 followed by its dot.
        assertEquals("0.", text(loans, R.id.wait_amount1));

        click(done, R.id.im_shiyong);
        assertEquals("按时还款奖励券", text(awaitScreen(LoanActivity.class), R.id.tv_coupon));
    }
}
