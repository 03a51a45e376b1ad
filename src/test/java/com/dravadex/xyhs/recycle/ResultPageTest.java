/*
 * Opens the result page once for every type, checking its heading and that success headings offer
 * a return home while failures offer a plain return. It then checks that a given message replaces
 * the default content. Returning from a failure closes only the result page, while returning from
 * a success also closes the records screen beneath it.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.RecyclingRecordsAvtivity;
import com.dravadex.xyhs.ui.activity.SubmitSuccessfulActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResultPageTest extends RecycleTestCase {

    /**
     * The array index is the type put in the intent, from 0 to 9.
     */
    private static final String[] HEADINGS = {"很抱歉，回购失败", "恭喜您，回购成功", "恭喜您，提交成功", "很抱歉，续租失败",
            "恭喜您，续租成功", "很抱歉，提交失败", "恭喜您，还款成功", "很抱歉，还款失败", "恭喜您，回收成功", "很抱歉，回收失败"};

    private static SubmitSuccessfulActivity page(int type, String msg) throws Exception {
        return (SubmitSuccessfulActivity) follow(new Intent(RuntimeEnvironment.getApplication(),
                SubmitSuccessfulActivity.class).putExtra("type", type).putExtra("msg", msg));
    }

    @Test
    public void eachTypeShowsItsOutcomeAndASuccessClosesTheFlow() throws Exception {
        for (int type = 0; type < HEADINGS.length; type++) {
            SubmitSuccessfulActivity page = page(type, null);
            assertEquals(HEADINGS[type], text(page, R.id.tv_titles));
            // Headings starting with 恭喜 mark a success, which gets the return-home label.
            assertEquals(HEADINGS[type].startsWith("恭喜") ? "返回首页" : "返回", text(page, R.id.bt_return));
        }
        assertEquals("回收成功，请注意您的银行卡余额变动", text(page(SubmitSuccessfulActivity.RECYCLE_SUCCESS, null), R.id.tv_content));

        // The records screen stands in for the flow the page returns to; it must survive a failure
        // and close after a success.
        RecyclingRecordsAvtivity records = launch(RecyclingRecordsAvtivity.class);
        SubmitSuccessfulActivity failed = page(SubmitSuccessfulActivity.REPO_FAILED, "余额不足");
        assertEquals("余额不足", text(failed, R.id.tv_content));
        click(failed, R.id.bt_return);
        assertTrue(failed.isFinishing());
        assertFalse(records.isFinishing());
        SubmitSuccessfulActivity done = page(SubmitSuccessfulActivity.REPURCHASE_SUCCESS, null);
        click(done, R.id.bt_return);
        assertTrue(done.isFinishing() && records.isFinishing());
    }
}
