/*
 * Drives the loan form through a whole borrowing. The limits load, a coupon is picked and dropped
 * and picked again, and amounts outside the limits are refused with toasts. A card is then chosen,
 * a wrong and then the right transaction password is typed, and the overdue notice leads to the
 * success screen. Afterwards both the screen and the backend are checked: the available amount
 * shrinks by the loan and the coupon is marked used. The second test fails the limits request, so
 * the form has no bounds, and expects a typed amount still to reach the card chooser.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.LoanActivity;
import com.dravadex.xyhs.ui.activity.LoanCalcActivity;
import com.dravadex.xyhs.ui.activity.LoanDeatilActivity;
import com.dravadex.xyhs.ui.activity.LoanSuccessActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.OverdueNoticeActivity;
import com.dravadex.xyhs.ui.activity.SelectCouponsActivity;
import com.dravadex.xyhs.ui.activity.WebViewActivity;

import org.junit.Test;

import backend.LoanRoutes;
import backend.User;

public class LoanApplyTest extends LoanTestCase {

    @Test
    public void aBorrowerAppliesWithACouponAndIsPaidOut() throws Exception {
        User user = borrower("13900000301");
        MainActivityV2 home = launch(MainActivityV2.class);
        click(home, R.id.bt_borrow);
        final LoanActivity loan = awaitScreen(LoanActivity.class);
        awaitText(loan, R.id.tv_available, "（可借款500-3000元）");

        type(loan, R.id.et_money, "1000");
        // The first pass selects the first coupon and then presses not_applicable, so the fee is
        // 890.00 with no coupon. The second keeps it, giving 910.00. The order matters, because
        // the asserts after the loop rely on the coupon being applied.
        for (boolean keep : new boolean[]{false, true}) {
            click(loan, R.id.ll_change_pwd);
            SelectCouponsActivity coupons = awaitScreen(SelectCouponsActivity.class);
            final ListView list = coupons.findViewById(R.id.mLoadMoreListView);
            // The coupon list loads asynchronously, and clicking before the adapter has rows would
            // find nothing.
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.getAdapter().getView(0, null, list).performClick();
            if (!keep) {
                click(coupons, R.id.not_applicable);
            }
            click(coupons, R.id.tv_right);
            awaitText(loan, R.id.total_fee, keep ? "910.00" : "890.00");
        }
        assertEquals("新用户借款券", text(loan, R.id.tv_coupon));
        assertEquals("-20.00", text(loan, R.id.coupon_fee));
        // 1010.00 is 1000 plus the 1.00% interest the calculator shows, that is 1000 + 10.
        assertEquals("1010.00", text(loan, R.id.customTextViewBold2));

        click(loan, R.id.tv_jisuanqi);
        assertEquals("利息=借款金额 X 1.00%", text(awaitScreen(LoanCalcActivity.class), R.id.loan_inerest_rate));
        click(loan, R.id.agreement);
        awaitScreen(WebViewActivity.class);

        // 5000 is above the 3000 ceiling and 300 is below the 500 floor, so each press of bt_next
        // is refused with its own toast before any card dialog opens.
        type(loan, R.id.et_money, "5000");
        click(loan, R.id.bt_next);
        awaitToast("超出可借金额");
        type(loan, R.id.et_money, "300");
        click(loan, R.id.bt_next);
        awaitToast("借款金额需在500-3000元之间");

        type(loan, R.id.et_money, "1000");
        click(loan, R.id.bt_next);
        waitUntil(() -> loan.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment") != null);
        DialogFragment chooser = (DialogFragment) loan.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment");
        final RecyclerView cards = chooser.getView().findViewById(R.id.mRecyclerView);
        // The chooser is expected to hold two rows although the borrower has one card, and its
        // first row is that card.
        waitUntil(() -> cards.getChildCount() == 2);
        assertEquals("中国工商银行(2344)", text(cards.getChildAt(0), R.id.tv_bank));
        cards.getChildAt(0).performClick();

        DialogFragment keypad = keypad(loan);
        // A wrong password goes first, to check that the keypad stays up and shows its error text
        // before the right one is accepted.
        press(keypad, "111111");
        awaitToast("交易密码错误");
        assertEquals("交易密码错误，请重新输入", text(keypad.getView(), R.id.tv_keypad_error));
        press(keypad, PASSWORD);
        OverdueNoticeActivity notice = awaitScreen(OverdueNoticeActivity.class);
        awaitText(notice, R.id.overdue_reminder, "逾期提醒");
        click(notice, R.id.bt_zhidaole);

        LoanSuccessActivity success = awaitScreen(LoanSuccessActivity.class);
        assertEquals("¥ 910.00", text(success, R.id.total_fee));
        assertEquals("中国工商银行(2344) ", text(success, R.id.tv_bank));
        assertTrue(loan.isFinishing());
        // This is the 3000 limit less the 1000 just borrowed.
        assertEquals("2000.00", user.availableAmount.toPlainString());
        // The coupon chosen on screen is the first one in the backend's list.
        assertTrue(backend.area(LoanRoutes.class).couponsOf(user).get(0).used);

        // The success screen is launched with no request entity, and bt_chakan must still open the
        // loan detail.
        APP.loanRequestEntity = null;
        click(launch(LoanSuccessActivity.class), R.id.bt_chakan);
        awaitScreen(LoanDeatilActivity.class);
    }

    @Test
    public void anAmountTypedWhileTheLimitsAreMissingIsLeftToTheServer() throws Exception {
        borrower("13900000302");
        // Going offline before launch makes the limits request fail, so the form has no bounds.
        offline();
        final LoanActivity loan = launch(LoanActivity.class);
        awaitToast("请求失败");
        online();

        type(loan, R.id.et_money, "1000");
        // The bottom grows from 1 to 100000, a layout getting taller, and afterwards the fee for
        // the typed 1000 is expected to show even without limits.
        loan.onLayoutChange(loan.findViewById(R.id.root), 0, 0, 0, 100000, 0, 0, 0, 1);
        awaitText(loan, R.id.total_fee, "890.00");
        click(loan, R.id.bt_next);
        waitUntil(() -> loan.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment") != null);
    }
}
