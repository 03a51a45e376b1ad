/*
 * Borrows 1000, opens repayment from the loan list and splits the debt: part is paid now and the
 * rest becomes a new loan. Checks the amount validation, the fee breakdown and the card chooser.
 * Also checks the keypad that sets a transaction password when none exists, and finally what the
 * backend holds.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.AmortCompleteActivity;
import com.dravadex.xyhs.ui.activity.AmortizationLoanActivity;
import com.dravadex.xyhs.ui.activity.LoanCalcActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MyloanActivity;
import com.dravadex.xyhs.ui.activity.RepaymentActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import backend.LoanRoutes;
import backend.User;

public class AmortizationTest extends LoanTestCase {

    @Test
    public void partOfALoanIsRepaidAndTheRestPutIntoInstalments() throws Exception {
        User user = borrower("13900000601");
        borrow(user, "1000", null);
        // With no transaction password set, the keypad asks the user to set one and confirm it,
        // rather than asking for an existing one.
        user.transPassword = null;
        click(launch(MainActivityV2.class), R.id.tv_my_loan);
        MyloanActivity loans = awaitScreen(MyloanActivity.class);
        row(loans, 0).findViewById(R.id.bt_huankuan).performClick();
        RepaymentActivity repayment = awaitScreen(RepaymentActivity.class);
        awaitText(repayment, R.id.amount1, "1010");
        click(repayment, R.id.tv_amor_loan);

        final AmortizationLoanActivity amor = awaitScreen(AmortizationLoanActivity.class);
        // 202.00 is 20% of the 1010 due.
        assertEquals("至少还款￥202.00", ((android.widget.TextView) amor.findViewById(R.id.et_money)).getHint().toString());
        click(amor, R.id.rl_calc);
        assertEquals("还款计算器", text(awaitScreen(LoanCalcActivity.class), R.id.tv_calculator));
        View root = amor.findViewById(R.id.root);
        type(amor, R.id.et_money, ".");
        // Reports the root's bottom growing from 1 to 100000. After the second such call, with 500
        // typed, the button shows the recomputed total.
        amor.onLayoutChange(root, 0, 0, 0, 100000, 0, 0, 0, 1);
        click(amor, R.id.bt_fenqi);
        // A lone dot is refused with the same minimum-amount toast.
        awaitToast("至少还款￥202.00");
        type(amor, R.id.et_money, "1010.00");
        click(amor, R.id.bt_fenqi);
        awaitToast("分期金额应小于还款金额");
        type(amor, R.id.et_money, "500");
        amor.onLayoutChange(root, 0, 0, 0, 100000, 0, 0, 0, 1);
        // The asserted figures agree. 1010 − 500 = 510 is carried over; 10.20, 15.30 and 5.10 are
        // 2%, 3% and 1% of 510. 500 + 10.20 + 15.30 = 525.50 is paid now, and 510 + 5.10 = 515.10
        // falls due later.
        awaitText(amor, R.id.bt_fenqi, "分期应还款￥525.50");
        assertEquals("10.20元", text(amor, R.id.tv_administra));
        assertEquals("15.30元", text(amor, R.id.tv_procedures));
        assertEquals("5.10元", text(amor, R.id.tv_lixi));
        assertEquals("515.10", text(amor, R.id.tv_yinghuan));

        click(amor, R.id.bt_fenqi);
        // The chooser is a dialog fragment found by its tag, and its list fills asynchronously.
        // Once both cards appear, the first one is used.
        waitUntil(() -> amor.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment") != null);
        DialogFragment chooser = (DialogFragment) amor.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment");
        final RecyclerView cards = chooser.getView().findViewById(R.id.mRecyclerView);
        waitUntil(() -> cards.getChildCount() == 2);
        cards.getChildAt(0).performClick();
        DialogFragment keypad = keypad(amor);
        assertEquals("设置交易密码", text(keypad.getView(), R.id.tv_keypad_title));
        press(keypad, "246802");
        assertEquals("请再次输入交易密码", text(keypad.getView(), R.id.tv_keypad_title));
        press(keypad, "246802");

        AmortCompleteActivity done = awaitScreen(AmortCompleteActivity.class);
        assertEquals("525.50", text(done, R.id.add_mount));
        assertEquals(LocalDate.now().plusDays(User.BORROW_DAYS).toString(), text(done, R.id.next_date));
        assertEquals(View.GONE, done.findViewById(R.id.ll_coupon).getVisibility());
        assertEquals("246802", user.transPassword);
        // The first loan is the new one, with type 1 and amount 510.00. The original loan is
        // second, with status 5.
        List<LoanRoutes.Loan> all = backend.area(LoanRoutes.class).loansOf(user);
        assertEquals("1", all.get(0).type);
        assertEquals("510.00", all.get(0).amount.toPlainString());
        assertEquals("5", all.get(1).status());
    }
}
