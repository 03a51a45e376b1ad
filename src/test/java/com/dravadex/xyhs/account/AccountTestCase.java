/*
 * Helpers the account tests share on top of AppTestCase. One gets a verification code out of the
 * backend after tapping the screen's code link; the other taps a named button in the most recent
 * dialog.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.xyhs.AppTestCase;
import com.dravadex.xyhs.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share: asking for a texted code and answering a dialog. */
abstract class AccountTestCase extends AppTestCase {

    /** Taps 获取验证码 and returns the code the stand-in texted to the mobile under the type. */
    static String requestCode(Activity screen, String mobile, String type) throws Exception {
        // The caller must already have typed the mobile; only the tap happens here.
        click(screen, R.id.tv_vcode);
        // Waiting on mobile and type together means a code sent earlier for another purpose cannot
        // satisfy the wait.
        waitUntil(() -> backend.store().lastSms(mobile, type) != null);
        return backend.store().lastSms(mobile, type).code;
    }

    /** Taps the button of the latest dialog that reads text. */
    static void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Button text is matched exactly, and the first match in a depth-first walk wins.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // Runs what the click posted, so the dialog's effect is visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view itself when it is a TextView whose whole text equals text. Otherwise it
     * searches the children in order and returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
