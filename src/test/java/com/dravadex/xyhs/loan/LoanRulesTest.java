/*
 * Checks the lending rules from both the screen and the backend. In the first test a signed-in but
 * unverified user, and then a borrower whose loan is a day past its end date, are each refused at
 * bt_next with a toast and sent home. The second calls the routes directly. It checks the amount
 * limits against the available amount, that repaying restores that amount, that a spent coupon is
 * refused, and that a wrong password leaves a draft loan unconfirmed.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.LoanActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;

import org.junit.Test;

import java.time.LocalDate;

import backend.AccountRoutes;
import backend.LoanRoutes;
import backend.User;

public class LoanRulesTest extends LoanTestCase {

    @Test
    public void unverifiedOrOverdueBorrowersAreSentHome() throws Exception {
        signedIn("13900000801");
        LoanActivity loan = launch(LoanActivity.class);
        awaitText(loan, R.id.tv_available, "（可借款500-3000元）");
        type(loan, R.id.et_money, "1000");
        click(loan, R.id.bt_next);
        awaitToast("请先完成认证再借款");
        awaitScreen(MainActivityV2.class);
        assertTrue(loan.isFinishing());

        User user = borrower("13900000802");
        borrow(user, "1000", null);
        // The open 1000 loan cuts the ceiling to 2000, and back-dating its end date makes it
        // overdue.
        backend.area(LoanRoutes.class).loansOf(user).get(0).endDate = LocalDate.now().minusDays(1);
        loan = launch(LoanActivity.class);
        awaitText(loan, R.id.tv_available, "（可借款500-2000元）");
        type(loan, R.id.et_money, "1000");
        click(loan, R.id.bt_next);
        awaitToast("您有逾期未还的借款，请先还款");
        awaitScreen(MainActivityV2.class);
    }

    @Test
    public void aCouponAppliesOnceAndAmountsStayWithinTheLimits() throws Exception {
        User user = borrower("13900000803");
        String coupon = backend.area(LoanRoutes.class).couponsOf(user).get(0).id;
        // 3500 is over the 3000 ceiling.
        assertEquals(LoanRoutes.BAD_AMOUNT, reply("add", "money", "3500", "token", user.token).code);
        String first = borrow(user, "2600", coupon);
        // 3000 less the 2600 just borrowed.
        assertEquals("400.00", user.availableAmount.toPlainString());
        // 500 is the floor, but it is more than the 400 left, so it is refused.
        assertEquals(LoanRoutes.BAD_AMOUNT, reply("add", "money", "500", "token", user.token).code);
        // Both 100 and 2626 are expected to fall outside what stagingCalculation accepts for the
        // 2600 loan.
        assertEquals(LoanRoutes.BAD_AMOUNT, reply("stagingCalculation", "amount", "100", "pocket_id", first, "token", user.token).code);
        assertEquals(LoanRoutes.BAD_AMOUNT, reply("stagingCalculation", "amount", "2626", "pocket_id", first, "token", user.token).code);
        call("normalRepayment", "pocket_id", first, "bank_id", user.bankCards.get(0).id,
                "trans_password", PASSWORD, "token", user.token);
        // Repaying the 2600 brings the available amount back to the full 3000.
        assertEquals("3000.00", user.availableAmount.toPlainString());

        // The coupon was spent on the first loan, so both the fee calculation and a new
        // application that name it are refused.
        assertEquals(LoanRoutes.COUPON_UNUSABLE, reply("calculateresult", "money", "1000", "coupon_id", coupon, "token", user.token).code);
        assertEquals(LoanRoutes.COUPON_UNUSABLE, reply("add", "money", "1000", "coupon_id", coupon, "token", user.token).code);
        call("add", "money", "1000", "token", user.token);
        // The test takes the first entry of the loan list as the draft just added.
        String draft = backend.area(LoanRoutes.class).loansOf(user).get(0).id;
        assertEquals(AccountRoutes.WRONG_TRANS_PASSWORD, reply("confirm", "bank_id", user.bankCards.get(0).id,
                "trans_password", "000000", "pocket_id", draft, "token", user.token).code);
        // Status 0 is expected to remain because the confirm was refused.
        assertEquals("0", backend.area(LoanRoutes.class).loansOf(user).get(0).status());
    }
}
