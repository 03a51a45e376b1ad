/*
 * Tests the phone trade-in assessment. The user answers the question list and uploads an IMEI
 * screenshot, then submits. Submitting first sends the user on to unfinished verification steps
 * and at last prices a quote on the backend. Questions are answered row by row through their
 * option buttons, and the screenshot goes through a granted storage permission and a picked
 * picture. Refusals are covered too: a lapsed carrier check, an answer the backend rejects, an
 * order already in progress, and an expired session that goes to login with the token cleared.
 */
package com.dravadex.xyhs.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.AssessmentActivity;
import com.dravadex.xyhs.ui.activity.EmerContactActivity;
import com.dravadex.xyhs.ui.activity.LoginActivity;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.MoblieAuthActivity;
import com.dravadex.xyhs.ui.activity.SubmitSuccessfulActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.AuthRoutes;
import backend.User;

/**
 * The 1200dp-tall screen keeps all the question rows laid out, so answer can reach each one with
 * getChildAt.
 */
@Config(qualifiers = "w360dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessTest extends RecycleTestCase {

    /** Answers the questions as they appear, tapping the option at each index. */
    private static void answer(AssessmentActivity screen, int... picks) throws Exception {
        // picks[i] is the button index inside row i's ll_buttons. Rows are found by child
        // position, which matches adapter position only while every row is on screen.
        ListView list = screen.findViewById(R.id.lv_options);
        waitUntil(() -> list.getCount() > 0);
        for (int i = 0; i < picks.length; i++) {
            // Idling 100 ms before each tap lets the list show the next question, and the idle
            // after the loop lets the last answer settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ((LinearLayout) list.getChildAt(i).findViewById(R.id.ll_buttons)).getChildAt(picks[i]).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void uploadScreenshot(AssessmentActivity screen) throws Exception {
        // The permission is granted first, so the upload button goes straight on to the picture
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, R.id.iv_upload);
        pickPicture(screen);
        awaitToast("IMEI上传成功！");
    }

    @Test
    public void theAnswersPriceAQuoteOnceVerificationIsComplete() throws Exception {
        User user = verified("13900000001");
        // authStep 2 leaves verification unfinished, so the first accepted submit is sent on to
        // EmerContactActivity.
        user.authStep = 2;
        // With 4096-byte blocks, 15625000 blocks is 64,000,000,000 bytes, which the quote records
        // as 64GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15625000, 0, 0);
        MainActivityV2 home = launch(MainActivityV2.class);
        click(home, R.id.tv_recycle);
        AssessmentActivity assess = awaitScreen(AssessmentActivity.class);
        assertEquals(Build.BRAND + " " + Build.MODEL, text(assess, R.id.tv_phone_name));
        answer(assess, 0, 1, 0, 0, 0, 0);
        ListView list = assess.findViewById(R.id.lv_options);
        // Rows are rebuilt from the adapter to read the chosen answers. Row 0 shows 大陆国行, and row
        // 1, bound into the same recycled view, shows the second option picked for it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("大陆国行", text(row, R.id.tv_option_content));
        list.getAdapter().getView(1, row, list);
        assertEquals("轻微划痕", text(row, R.id.tv_option_content));
        // Submitting before the screenshot is uploaded is refused with a toast.
        click(assess, R.id.bt_commit);
        assertEquals("请上传本机的\"IMEI号\"截图", ShadowToast.getTextOfLatestToast());
        uploadScreenshot(assess);

        click(assess, R.id.bt_commit);
        awaitScreen(EmerContactActivity.class);
        // With verification DONE, the same screen can now submit for real.
        user.authStep = AuthRoutes.DONE;
        click(assess, R.id.bt_commit);
        SubmitSuccessfulActivity result = awaitResult("恭喜您，提交成功");
        // The order is found through the currentOrder in myOrderList and then read from the
        // backend store.
        Map<?, ?> current = (Map<?, ?>) data(backend.call("myOrderList", params("token", user.token))).get("currentOrder");
        // (500 + 100 for 64 GB) x 0.92 for light scratches
        assertEquals(552, order(String.valueOf(current.get("orderID"))).recoveryPrice);
        assertEquals("64GB", order(String.valueOf(current.get("orderID"))).memorySize);
        // The result text carries the same 552 price.
        assertTrue(text(result, R.id.tv_content).contains("回收价552元"));
        assertTrue(assess.isFinishing());
    }

    @Test
    public void aRefusedSubmissionSaysWhy() throws Exception {
        User user = verified("13900000002");
        // A carrier check time of 1 ms after the epoch counts as expired, so submit goes to
        // MoblieAuthActivity. It is reset to now before the next try.
        user.mobileAuthTime = 1;
        AssessmentActivity assess = launch(AssessmentActivity.class);
        // The last question is answered with option 2, and the backend refuses it with the reason
        // shown on the result screen.
        answer(assess, 0, 0, 0, 0, 0, 2);
        uploadScreenshot(assess);

        click(assess, R.id.bt_commit);
        awaitScreen(MoblieAuthActivity.class);
        assertEquals("运营商认证已过期，请重新认证", ShadowToast.getTextOfLatestToast());
        user.mobileAuthTime = System.currentTimeMillis();
        click(assess, R.id.bt_commit);
        assertEquals("系统账号与Root：账号无法退出，暂不支持回收", text(awaitResult("很抱歉，提交失败"), R.id.tv_content));

        // With a quote already in progress, the next submit is refused and the screen closes.
        quote(user, "Xiaomi", "64 GB", BEST);
        click(assess, R.id.bt_commit);
        awaitToast("您有进行中的回收订单，请在回收记录中处理");
        assertTrue(assess.isFinishing());
    }

    @Test
    public void anExpiredSessionGoesToLogin() throws Exception {
        APP.saveToken("expired");
        launch(AssessmentActivity.class);
        awaitScreen(LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The expired token is also cleared from the app.
        assertNull(APP.getToken());
    }
}
