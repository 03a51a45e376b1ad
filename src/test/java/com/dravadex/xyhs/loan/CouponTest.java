/*
 * Checks the coupon screen end to end. A loan repaid on time earns a reward coupon on the backend,
 * and the user's first backend coupon is then dated to yesterday. The screen should list the
 * reward under the first tab and 新用户借款券 under the second. Using the reward carries it into the
 * loan form, and a freshly built, recreated screen still lists it first.
 */
package com.dravadex.xyhs.loan;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.LoanActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MyCouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import backend.LoanRoutes;
import backend.User;

public class CouponTest extends LoanTestCase {

    @Test
    public void usableAndExpiredCouponsAreTabbedAndOneIsUsedForALoan() throws Exception {
        User user = borrower("13900000701");
        String id = borrow(user, "1000", null);
        // Repaying on time is what gives the user the 按时还款奖励券 shown as usable below.
        call("normalRepayment", "pocket_id", id, "bank_id", user.bankCards.get(0).id,
                "trans_password", PASSWORD, "token", user.token);
        // An end date of yesterday moves the user's first coupon out of the usable list, and the
        // second tab's first row is expected to be that coupon.
        backend.area(LoanRoutes.class).couponsOf(user).get(0).end = LocalDate.now().minusDays(1);

        click(launch(MainActivityV2.class), R.id.tv_my_coupon);
        MyCouponActivity coupons = awaitScreen(MyCouponActivity.class);
        ViewGroup tabs = coupons.findViewById(R.id.tab_layout);
        ViewPager pager = coupons.findViewById(R.id.vp);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals("可使用", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The row is kept from the first page so its to_use button can still be pressed after the
        // pager has switched tabs.
        View usable = row(pages.getItem(0).getView(), 0);
        assertEquals("按时还款奖励券", text(usable, R.id.title));
        assertEquals("综合费用满50元可用", text(usable, R.id.tv_tiaojian));

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("新用户借款券", text(row(pages.getItem(1).getView(), 0), R.id.title));

        usable.findViewById(R.id.to_use).performClick();
        assertEquals("按时还款奖励券", text(awaitScreen(LoanActivity.class), R.id.tv_coupon));

        // The screen is built and then recreated, so the list must load again after a
        // configuration change and not only on first creation.
        MyCouponActivity recreated = Robolectric.buildActivity(MyCouponActivity.class).setup().recreate().get();
        assertEquals("按时还款奖励券", text(row(recreated, 0), R.id.title));
    }
}
