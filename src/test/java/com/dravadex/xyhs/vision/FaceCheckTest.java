/*
 * Runs the face check from its instruction screen through the face photo and the liveness actions
 * to the result. The ID step's details are already stored in the shared CollectInfoInstance. A
 * matching name lets the backend save the card details, and next advances the auth step to the
 * mobile check. A name not on the issued card fails and leaves the card details unsaved. The
 * details screen then explains why, with a pager of two pages plus one per collected picture.
 */
package com.dravadex.xyhs.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.FaceAuthActivity;
import com.dravadex.xyhs.ui.activity.FaceAuthBodyCheckActivity;
import com.dravadex.xyhs.ui.activity.FaceAuthDeatilActivity;
import com.dravadex.xyhs.ui.activity.FaceAuthReadyActivity;
import com.dravadex.xyhs.ui.activity.FaceAuthResultActivity;
import com.dravadex.xyhs.ui.activity.MoblieAuthActivity;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.x.util.BmpUtil;
import com.x.view.CameraView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.User;
import backend.VisionRoutes;

public class FaceCheckTest extends VisionTestCase {

    static final String ID = "11010519491231002X";

    /** The ID step is done: the name and number as confirmed there, and the portrait taken. */
    static void idStepDone(String name) {
        // The face check reads the name, number and portrait from this singleton, so it must be
        // filled before the screens start.
        CollectInfoInstance info = CollectInfoInstance.getInstance(RuntimeEnvironment.getApplication());
        info.setName(name);
        info.setIdcard(ID);
        // A blank 64 by 40 bitmap serves as the ID portrait.
        info.setIdBuf(BmpUtil.Bitmap2Bytes(Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
    }

    /** From the instructions, through the face photo and the liveness actions, to the result. */
    static FaceAuthResultActivity faceCheck() throws Exception {
        click(launch(FaceAuthReadyActivity.class), R.id.bt_next);
        CameraView view = preview(awaitScreen(FaceAuthActivity.class));
        // Five frames of the same face satisfy the photo step and open the liveness check.
        for (int i = 0; i < 5; i++) {
            show(view, frame(240, 160, 400, 340));
        }
        FaceAuthBodyCheckActivity body = awaitScreen(FaceAuthBodyCheckActivity.class);
        view = preview(body);
        // The loop ends once the liveness screen finishes, and six rounds cap it if it never does.
        for (int i = 0; i < 6 && !body.isFinishing(); i++) {
            // still, then turned aside with eyes and mouth open: each action is done in two frames
            show(view, frame(240, 160, 400, 340));
            show(view, eyesOpen(frame(340, 160, 500, 340), 340, 160, 500, 340));
        }
        return awaitScreen(FaceAuthResultActivity.class);
    }

    static String text(android.app.Activity screen, int id) {
        // Reads through the activity's own findViewById and throws if the view is missing or not a
        // TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theHolderPassesAndNextSavesTheStepAndOpensTheMobileCheck() throws Exception {
        User user = signedIn("13900000501");
        backend.area(VisionRoutes.class).issueIdCard(user.mobile, "李四", ID, "北京市西城区金融街2号");
        idStepDone("李四");
        FaceAuthResultActivity result = faceCheck();
        assertEquals("恭喜你，验证成功", text(result, R.id.tv_message));
        // On a pass, the checked number and name end up saved on the user.
        assertEquals(ID, user.card_ID);
        assertEquals("李四", user.card_username);
        click(result, R.id.tv_next);
        awaitScreen(MoblieAuthActivity.class);
        // Next both records the step, leaving authStep at 1, and opens the mobile check.
        assertEquals(1, user.authStep);
    }

    @Test
    public void aNameNotOnTheCardFailsAndTheDetailsSayWhy() throws Exception {
        User user = signedIn("13900000502");
        backend.area(VisionRoutes.class).issueIdCard(user.mobile, "王五", ID, "北京市海淀区中关村3号");
        idStepDone("王六");
        FaceAuthResultActivity result = faceCheck();
        assertEquals("很抱歉，验证失败", text(result, R.id.tv_message));
        assertEquals("", user.card_ID);
        // Opening the details twice checks that a second visit shows the same reason and the same
        // pages.
        for (int visit = 0; visit < 2; visit++) {
            click(result, R.id.bt_deatil);
            FaceAuthDeatilActivity details = awaitScreen(FaceAuthDeatilActivity.class);
            assertEquals("姓名与身份证号不一致", text(details, R.id.tv_l1));
            ViewPager pager = find(details.findViewById(R.id.viewpager));
            // Two fixed pages plus one for each picture collected during the check.
            assertEquals(2 + CollectInfoInstance.getInstance().getmListBmps().size(), pager.getAdapter().getCount());
        }
        click(result, R.id.bt_chongxin);
        assertTrue(result.isFinishing());
    }

    private static ViewPager find(android.view.View view) {
        // The viewpager id names a container whose first child is the ViewPager.
        return (ViewPager) ((ViewGroup) view).getChildAt(0);
    }
}
