/*
 * Checks that two links open WebViewActivity with the right title, on a page whose HTML carries
 * that title in an h2. The agreement is reached from registration before sign-in, and the about
 * page from settings after it.
 */
package com.dravadex.xyhs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.activity.RegisterActivity;
import com.dravadex.xyhs.ui.activity.SettingActivity;
import com.dravadex.xyhs.ui.activity.WebViewActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class PagesTest extends AccountTestCase {

    /** Taps the link, then checks the page opened under its title is the stand-in's page of that title. */
    private static void opensPage(Activity screen, int link, String title) throws Exception {
        click(screen, link);
        WebViewActivity page = awaitScreen(WebViewActivity.class);
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>" + title + "</h2>"));
        }
    }

    @Test
    public void theAgreementAndTheAboutPageOpenInTheWebView() throws Exception {
        // The agreement link works without a session.
        opensPage(launch(RegisterActivity.class), R.id.mTvProtocol, "用户注册协议");
        signedIn("12700000001");
        opensPage(launch(SettingActivity.class), R.id.ll_about, "关于我们");
    }
}
