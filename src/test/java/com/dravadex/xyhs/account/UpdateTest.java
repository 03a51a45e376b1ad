/*
 * Fakes the installed version name in Robolectric's package manager, runs the app's update check
 * and opens home so the update dialog appears. An older version gets an optional update: yes
 * starts a view intent for a download link and no closes the dialog. A version below the minimum
 * gets a dialog that no cannot dismiss.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.MainActivityV2;
import com.dravadex.xyhs.ui.activity.UpdateDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateTest extends AccountTestCase {

    @After
    public void forgetTheVersion() {
        // APP.mVersion is static, and startWith waits for it to be non-null. Resetting it stops
        // one test's stored result from satisfying the next test's wait.
        APP.mVersion = null;
    }

    /** Runs the app's version check as if this version were installed, then opens home. */
    private static UpdateDialogActivity startWith(String version) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        ((APP) app).checkUpdate();
        // The check completes asynchronously, so home is opened only once its result has been
        // stored in APP.mVersion.
        waitUntil(() -> APP.mVersion != null);
        // The phone number ends in the version string's length, so each test signs in a different
        // user: 1.0.2 gives 13400000005 and 0.9 gives 13400000003.
        signedIn("1340000000" + version.length());
        launch(MainActivityV2.class);
        return awaitScreen(UpdateDialogActivity.class);
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndCanPutItOff() throws Exception {
        UpdateDialogActivity update = startWith("1.0.2");
        assertTrue(((TextView) update.findViewById(R.id.updatedialog_text_changelog)).getText().toString().contains("1.0.4"));
        click(update, R.id.updatedialog_yes);
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/download"));
        click(update, R.id.updatedialog_no);
        assertTrue(update.isFinishing());
    }

    @Test
    public void aVersionBelowTheMinimumMustUpdate() throws Exception {
        UpdateDialogActivity update = startWith("0.9");
        // For a forced update, the no button leaves the dialog open.
        click(update, R.id.updatedialog_no);
        assertFalse(update.isFinishing());
    }
}
