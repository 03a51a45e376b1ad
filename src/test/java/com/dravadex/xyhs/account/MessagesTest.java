/*
 * Exercises the paged message list against the messages the backend holds for a user. Pages of ten
 * load as the list scrolls to its end, and a pull reloads from the first page with the newest
 * message on top. A quota message opens the promote-quota screen, and tapping a row marks it read.
 * The second test makes the next page fail and pulls while it loads. It checks that the pull ends
 * and that the page is asked for again once back online.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseRecyclerViewRefreshActivity;
import com.dravadex.xyhs.ui.activity.MessageListActivity;
import com.dravadex.xyhs.ui.activity.PromoteQuotaActivity;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

import backend.AccountRoutes;
import backend.User;

public class MessagesTest extends AccountTestCase {

    @Test
    public void messagesArePagedByTenAndAQuotaMessageOpensPromoteQuota() throws Exception {
        User user = signedIn("13200000001");
        AccountRoutes.post(user, "3", "额度提升", "您的额度已提升");
        // Eleven messages in all, the quota one oldest, so the first page holds ten and scrolling
        // loads one more.
        for (int i = 1; i <= 10; i++) {
            AccountRoutes.post(user, "2", "通知" + i, "内容" + i);
        }
        MessageListActivity list = launch(MessageListActivity.class);
        RecyclerView rows = list.findViewById(R.id.mLoadMoreRecyclerView);
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollBy(0, 10000);
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);

        AccountRoutes.post(user, "2", "最新通知", "刚刚发送");
        // refreshData is declared on the base class, not on the list screen, so it is looked up
        // there and made accessible before the call.
        Method pulled = BaseRecyclerViewRefreshActivity.class.getDeclaredMethod("refreshData");
        pulled.setAccessible(true);
        pulled.invoke(list); // what pulling the list down runs
        // After the pull, the list holds only the first page again: ten rows, newest first.
        waitUntil(() -> rows.getAdapter().getItemCount() == 10 && rows.findViewHolderForAdapterPosition(0) != null
                && "最新通知".equals(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTitle)).getText().toString()));

        rows.scrollBy(0, 10000);
        // There are twelve messages now: ten on page one and two on page two.
        waitUntil(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollBy(0, 10000);
        // Position 11, the last row, is the oldest message: the quota one posted first.
        rows.findViewHolderForAdapterPosition(11).itemView.performClick();
        PromoteQuotaActivity promote = awaitScreen(PromoteQuotaActivity.class);
        assertEquals("3000.00", promote.getIntent().getStringExtra("avilable_amount"));
        // 11 are unread after the quota tap; tapping row 0 must bring that to 10.
        assertEquals(11, user.unreadMessages);

        rows.scrollBy(0, -10000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> user.unreadMessages == 10);
        // A plain notice marks itself read but starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAPullWhileItLoadsEnds() throws Exception {
        User user = signedIn("13200000002");
        for (int i = 1; i <= 11; i++) {
            AccountRoutes.post(user, "2", "通知" + i, "内容" + i);
        }
        MessageListActivity list = launch(MessageListActivity.class);
        RecyclerView rows = list.findViewById(R.id.mLoadMoreRecyclerView);
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        // From here requests fail, so the page-2 load triggered by the next scroll gets an error.
        offline();
        rows.scrollBy(0, 10000);
        PtrFrameLayout pull = list.findViewById(R.id.mPtrClassicFrameLayout);
        // pulled while page 2 loads; with no scroll animation, which the paused test clock can keep
        // from ever ending
        pull.autoRefresh(true, 0);
        awaitToast("请求失败");
        // Advances the paused clock one second at a time until the pull header reports it has
        // stopped refreshing.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !pull.isRefreshing();
        });

        online();
        // Moving up first makes the next scroll a new arrival at the end, which triggers the load
        // again.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 10000);
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);
    }
}
