/*
 * Tests buying back a leased phone through the repayment bill screen. bill opens the screen for an
 * order id and waits until both the pay amount and the card name have loaded. pickCard chooses a
 * card by hand for a screen whose bill never loaded. The tests cover a sum paid in two parts
 * because of a per-payment cap, and an order already bought back on the backend before the screen
 * submits. They also cover a bill that failed to load but still submits, and after that a closed
 * order whose submit is refused.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.RecyclingRecordsAvtivity;
import com.dravadex.xyhs.ui.activity.RepoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.RecycleRoutes;
import backend.User;

public class BuyBackTest extends RecycleTestCase {

    private static RepoActivity bill(String id, String pay) throws Exception {
        RepoActivity repo = (RepoActivity) follow(new Intent(RuntimeEnvironment.getApplication(), RepoActivity.class)
                .putExtra("orderID", id));
        // An account_name longer than 8 characters is taken as the sign that the card details have
        // loaded.
        waitUntil(() -> text(repo, R.id.tv_pay_amount_1).equals(pay) && text(repo, R.id.account_name).length() > 8);
        return repo;
    }

    @Test
    public void aBuyBackOverThePayLimitIsPaidInParts() throws Exception {
        User user = verified("13900000061");
        String id = leased(user, "Apple", "256 GB");
        RecyclingRecordsAvtivity records = launch(RecyclingRecordsAvtivity.class);
        // 3100.00 is the amount owed on the 256 GB Apple lease.
        waitUntil(() -> text(records, R.id.wait_amount1).equals("3100.00"));
        click(records, R.id.tv_rec_records_repo);
        assertEquals(id, awaitScreen(RepoActivity.class).getIntent().getStringExtra("orderID"));

        // 3100 less the 310 deposit, at most 2000 a payment
        RepoActivity repo = bill(id, "2000.00元");
        // 3100 - 310 - 2000 leaves 790 after this payment.
        assertEquals("790.00元", text(repo, R.id.tv_remain_repay_amount));
        click(repo, R.id.tv_make_sure);
        typePassword(repo, "123456");
        awaitResult("恭喜您，还款成功");
        // The order is still LEASED after the first part, and only the second payment brings
        // BOUGHT_BACK.
        assertEquals(RecycleRoutes.LEASED, order(id).status);

        RepoActivity rest = bill(id, "790.00元");
        click(rest, R.id.tv_make_sure);
        typePassword(rest, "123456");
        awaitResult("恭喜您，回购成功");
        assertEquals(RecycleRoutes.BOUGHT_BACK, order(id).status);
    }

    @Test
    public void aBuyBackOfAnOrderClosedMeanwhileFails() throws Exception {
        User user = verified("13900000062");
        String id = leased(user, "Xiaomi", "64 GB");
        // 990.00 is under the 2000 cap, so one payment would close this order.
        RepoActivity repo = bill(id, "990.00元");
        // The order is bought back on the backend while the screen still shows its bill, so the
        // screen's own submit meets a closed order.
        data(backend.call("repurchaseConfirm", params("token", user.token, "trans_password", "123456",
                "orderID", id, "bank_id", cardId(user))));
        click(repo, R.id.tv_make_sure);
        typePassword(repo, "123456");
        assertEquals("该订单已回购，不能回购", text(awaitResult("很抱歉，回购失败"), R.id.tv_content));
    }

    /** Picks the first card in the screen's card chooser. */
    private static void pickCard(RepoActivity repo) throws Exception {
        click(repo, R.id.rl_account);
        waitUntil(() -> repo.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment") != null);
        DialogFragment chooser = (DialogFragment) repo.getSupportFragmentManager().findFragmentByTag("ChooseBankCardFragment");
        RecyclerView cards = chooser.getView().findViewById(R.id.mRecyclerView);
        // Two rows are expected for the one bound card, as in the loan chooser.
        waitUntil(() -> cards.getChildCount() == 2);
        cards.getChildAt(0).performClick();
    }

    @Test
    public void aBuyBackWhoseBillDidNotLoadStillShowsItsResult() throws Exception {
        User user = verified("13900000063");
        String id = leased(user, "Xiaomi", "64 GB");
        offline();
        RepoActivity repo = (RepoActivity) follow(new Intent(RuntimeEnvironment.getApplication(), RepoActivity.class)
                .putExtra("orderID", id));
        // The failed requests are waited out, so the screen has no bill data before the network
        // returns.
        awaitRequests();
        online();
        // With no bill loaded, the card has to be chosen by hand.
        pickCard(repo);
        click(repo, R.id.tv_make_sure);
        typePassword(repo, "123456");
        awaitResult("恭喜您，回购成功");
        assertEquals(RecycleRoutes.BOUGHT_BACK, order(id).status);

        // the bill of a closed order is refused
        RepoActivity closed = (RepoActivity) follow(new Intent(RuntimeEnvironment.getApplication(), RepoActivity.class)
                .putExtra("orderID", id));
        awaitRequests();
        pickCard(closed);
        click(closed, R.id.tv_make_sure);
        typePassword(closed, "123456");
        // The order closed by the first buy-back now gives the failure result.
        awaitResult("很抱歉，回购失败");
    }
}
