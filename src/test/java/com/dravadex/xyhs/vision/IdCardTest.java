/*
 * Checks the ID card capture. The camera screen takes the picture only once the portrait sits
 * inside the guide, and not at once, and then the auth screen fills in the name, number and
 * address the backend has for the card. On continuing, the number is checked for format, the name
 * is trimmed before being stored for the face check, and the back photo goes up. The second test
 * shows a blank view or a portrait outside the guide and expects no capture. Controllers let each
 * screen be paused, stopped and destroyed at the end.
 */
package com.dravadex.xyhs.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.FaceAuthReadyActivity;
import com.dravadex.xyhs.ui.activity.IdCardAuthActivity;
import com.dravadex.xyhs.ui.activity.IdCardCameraActivity;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.x.view.CameraView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.User;
import backend.VisionRoutes;

public class IdCardTest extends VisionTestCase {

    /** Where the portrait sits on the card when the card fills the guide. */
    static final byte[] CARD = frame(400, 190, 460, 270);

    /**
     * The camera shows the frames in turn while the app runs, until the screen closes or the time
     * is up.
     */
    static void hold(IdCardCameraActivity screen, CameraView view, long millis, byte[]... frames)
            throws Exception {
        // The frames are shown in turn, so at least one must be given, since the index is taken
        // modulo their count.
        long until = System.currentTimeMillis() + millis;
        for (int i = 0; System.currentTimeMillis() < until && !screen.isFinishing(); i++) {
            show(view, frames[i % frames.length]);
            // The real sleep lets the app's wall-clock timing move on, and idleFor advances the
            // paused main looper by the same 40 ms so posted and delayed work runs.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    static String text(IdCardAuthActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardIsTakenReadAndCorrectedThenTheBackGoesUp() throws Exception {
        User user = signedIn("13900000401");
        backend.area(VisionRoutes.class).issueIdCard(user.mobile, "张三", "11010519491231002X", "北京市东城区正义路1号");
        ActivityController<IdCardAuthActivity> screen = Robolectric.buildActivity(IdCardAuthActivity.class).setup();
        IdCardAuthActivity auth = screen.get();
        click(auth, R.id.rl_photo);
        ActivityController<IdCardCameraActivity> camera = awaitController(IdCardCameraActivity.class);
        long start = System.currentTimeMillis();
        hold(camera.get(), preview(camera.get()), 10000, CARD);
        assertTrue(camera.get().isFinishing());
        // Capture must not happen on the first good frame: the card has to stay in place for at
        // least two seconds.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        camera.pause().stop().destroy();
        waitUntil(() -> "张三".equals(text(auth, R.id.et_name)));
        assertEquals("11010519491231002X", text(auth, R.id.et_idcard));
        assertEquals("北京市东城区正义路1号", text(auth, R.id.et_address));

        photographBack(auth);
        // The changed last character makes the number fail the format check, which the screen
        // reports before going on.
        type(auth, R.id.et_idcard, "11010519491231002Y");
        click(auth, R.id.bt_next);
        assertEquals("请输入正确身份证号格式", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_idcard, "11010519491231002X");
        // The spaces around the name must be stripped before it is stored for the face check.
        type(auth, R.id.et_name, " 张三丰 ");
        click(auth, R.id.bt_next);
        awaitScreen(FaceAuthReadyActivity.class);
        assertTrue(user.idBackUploaded);
        assertEquals("张三丰", CollectInfoInstance.getInstance().getName());
        screen.pause().stop().destroy();
    }

    @Test
    public void aBlankViewOrAPortraitOutsideTheGuideTakesNoPicture() throws Exception {
        ActivityController<IdCardCameraActivity> camera = Robolectric.buildActivity(IdCardCameraActivity.class).setup();
        CameraView view = preview(camera.get());
        // Alternates an empty frame with a portrait further left than CARD places it, for 2.5 s,
        // longer than the two seconds the capture needed above.
        hold(camera.get(), view, 2500, frame(0, 0, 0, 0), frame(200, 190, 260, 270));
        assertFalse(camera.get().isFinishing());
        assertTrue(view.isPreviewing());
        camera.pause().stop().destroy();
    }
}
