/*
 * Base class for the camera tests. Before each test it sets up a phone with two cameras, grants
 * the permissions and gives every sound a 150 ms length. ShadowYuvImage is installed so the app
 * can encode frames as JPEG. Tests start a screen with awaitController and make its preview
 * surface ready with preview. They then push NV21 frames made by frame and eyesOpen into the app
 * through show. show reaches the camera through the view's mCamera field, so the view must already
 * hold an open camera. photographBack runs the whole sequence for the ID card back, calling
 * preview before show.
 */
package com.dravadex.xyhs.vision;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;
import com.x.view.CameraView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone with a back and a front camera: the tests give the camera its frames, grey pictures
 * with dark shapes the stand-in face finder sees (an ID card's portrait, a face).
 */
@Config(shadows = ShadowYuvImage.class)
public abstract class VisionTestCase extends AppTestCase {

    /**
     * Every test frame has this size. frame and eyesOpen index luma as y * W + x without clipping,
     * so boxes must lie within 640 x 480.
     */
    static final int W = 640;
    static final int H = 480;

    @Before
    public void setUpPhone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Registers the back camera as id 0 and the front camera as id 1, the ids the app's Camera
        // calls will find.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Granting both permissions up front means the app's checks for CAMERA and
        // WRITE_EXTERNAL_STORAGE pass without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the shutter sound (R.raw.takephoto) lasts 150 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /** A W x H NV21 frame, light grey, with a dark box (none when right <= left). */
    static byte[] frame(int left, int top, int right, int bottom) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 460800 bytes for
        // 640x480.
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Luma 200 is light grey and chroma 128 is neutral, so the frame has no colour. The
            // box below only darkens luma.
            nv21[i] = (byte) (i < W * H ? 200 : 128);
        }
        // Sets luma to 40 inside the box. An empty or inverted range leaves the loops without a
        // pass, so nothing is drawn.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                nv21[y * W + x] = 40;
            }
        }
        return nv21;
    }

    /** Lightens a band across the upper part of the box drawn at left..right, top..bottom. */
    static byte[] eyesOpen(byte[] nv21, int left, int top, int right, int bottom) {
        // The band covers the second quarter of the box's height and the middle three fifths of
        // its width. For the box 100..300 x 100..200 that is rows 125..149 and columns 140..259,
        // set to luma 150. The array is changed in place and returned, so a call can wrap
        // frame(...).
        for (int y = top + (bottom - top) / 4; y < top + (bottom - top) / 2; y++) {
            for (int x = left + (right - left) / 5; x < right - (right - left) / 5; x++) {
                nv21[y * W + x] = (byte) 150;
            }
        }
        return nv21;
    }

    /** The camera preview of the screen, its surface made ready as the system would. */
    static CameraView preview(Activity screen) {
        // Searches the decor view tree depth first, so the first CameraView in child order is the
        // one used.
        CameraView view = find(screen.getWindow().getDecorView());
        assertNotNull("no camera view", view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder does not report a surface by itself. Each callback the view registered
        // therefore gets surfaceCreated with that fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    /** Waits for the app to start the screen and starts it; the controller drives its lifecycle. */
    static <T extends Activity> ActivityController<T> awaitController(Class<T> screen) throws Exception {
        // The Intent returned by awaitStarted is handed to the new screen. setup() then takes it
        // through create, start, resume and visible.
        return Robolectric.buildActivity(screen, awaitStarted(screen)).setup();
    }

    /** The camera shows a frame. */
    static void show(CameraView view, byte[] nv21) {
        // The view keeps its camera in the private field mCamera. Reading it by reflection ties
        // this helper to that name, and it only works once the view holds a camera.
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        // Hands the bytes to the preview callback the app set on that camera, as if the camera had
        // just captured them.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * Takes the back of the ID card with the custom camera the opener started for a result, and
     * hands the result back to the opener.
     */
    static void photographBack(Activity opener) throws Exception {
        // The click must start an activity for a result. Otherwise getNextStartedActivityForResult
        // gives null and the next line fails.
        click(opener, R.id.rl_photo2);
        Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
        Activity camera = follow(intent);
        // The preview shows a frame with one dark 200 x 100 box before the shutter button is
        // pressed.
        show(preview(camera), frame(100, 100, 300, 200));
        click(camera, R.id.bt_take);
        // Feeds the camera screen's result code and data back to the opener under the same Intent,
        // as onActivityResult would get them.
        shadowOf(opener).receiveResult(intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
    }

    /**
     * Returns null when the tree holds no CameraView; preview turns that into an assertion
     * failure.
     */
    private static CameraView find(View view) {
        if (view instanceof CameraView) {
            return (CameraView) view;
        }
        // The loop condition stops at once for a plain View, which has no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CameraView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
