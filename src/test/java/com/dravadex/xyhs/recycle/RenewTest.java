/*
 * Renews a running lease from the records screen. The renewal screen shows the next period and its
 * rent, a wrong transaction password is refused, and the right one moves the lease end on by one
 * lease period and counts the renewal. The second test sets a lease about two days overdue and
 * already at the renewal limit. The records screen refuses it outright, and the renewal screen
 * prices it with overdue charges before the payment is refused.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.ForRenewalActivity;
import com.dravadex.xyhs.ui.activity.RecyclingRecordsAvtivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.RecycleRoutes;
import backend.User;

public class RenewTest extends RecycleTestCase {

    /**
     * One day in milliseconds, 86,400,000; the long literal makes LEASE_DAYS * DAY and 2 * DAY use
     * long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void aRenewalPaysTheNextPeriodAndMovesTheEnd() throws Exception {
        User user = verified("13900000051");
        String id = leased(user, "Xiaomi", "64 GB");
        long end = order(id).endtime;
        RecyclingRecordsAvtivity records = launch(RecyclingRecordsAvtivity.class);
        waitUntil(() -> text(records, R.id.wait_amount1).equals("1100.00"));
        click(records, R.id.tv_rec_records_renewal);
        ForRenewalActivity renew = awaitScreen(ForRenewalActivity.class);
        waitUntil(() -> text(renew, R.id.tv_nper).equals("第2期"));
        assertEquals("55.00元", text(renew, R.id.tv_dib_not_money));
        assertEquals(View.GONE, renew.findViewById(R.id.rl_overdue).getVisibility());
        click(renew, R.id.bt_renewal_commit);
        typePassword(renew, "654321");
        awaitToast("交易密码错误");
        typePassword(renew, "123456");
        awaitResult("恭喜您，续租成功");
        // The new end is counted from the old end, not from the time of payment.
        assertEquals(end + RecycleRoutes.LEASE_DAYS * DAY, order(id).endtime);
        assertEquals(1, order(id).renewals);
    }

    @Test
    public void anOverdueLeaseOwesItsOverdueCostsAndStopsAtTheRenewalLimit() throws Exception {
        User user = verified("13900000052");
        String id = leased(user, "Xiaomi", "64 GB");
        // The extra minute leaves the lease just under 48 hours past its end, yet the amounts
        // below expect two days of charges.
        order(id).endtime = System.currentTimeMillis() - 2 * DAY + 60000;
        order(id).renewals = RecycleRoutes.MAX_RENEWALS;
        RecyclingRecordsAvtivity records = launch(RecyclingRecordsAvtivity.class);
        waitUntil(() -> text(records, R.id.lease_status).equals("已违约"));
        click(records, R.id.tv_rec_records_renewal);
        // The limit is enforced on the records screen before any renewal screen opens.
        assertEquals("已续租6次，不能再续租，请回购", ShadowToast.getTextOfLatestToast());

        ForRenewalActivity renew = (ForRenewalActivity) follow(new Intent(RuntimeEnvironment.getApplication(),
                ForRenewalActivity.class).putExtra("orderID", id));
        // 2 days of a 55.00 rent per 7 days, and 0.5% of 1100 a day
        waitUntil(() -> text(renew, R.id.tv_dib_not_money).equals("55.00元+15.71元(逾期租金)"));
        // 0.5% of 1100 is 5.50 a day, so two days give 11.00; the overdue rent above is 55.00 × 2
        // / 7, which rounds to 15.71.
        assertEquals("11.00元", text(renew, R.id.tv_overdue_1));
        assertEquals(View.VISIBLE, renew.findViewById(R.id.rl_overdue).getVisibility());
        click(renew, R.id.bt_renewal_commit);
        typePassword(renew, "123456");
        // Opened directly, the screen still takes the payment, and the refusal comes back on the
        // failure page with the same message the records screen showed.
        assertEquals("已续租6次，不能再续租，请回购", text(awaitResult("很抱歉，续租失败"), R.id.tv_content));
    }
}
