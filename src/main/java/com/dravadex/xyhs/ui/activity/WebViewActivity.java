/*
 * Shows one web page whose URL and title come from the launching intent's BUNDLE_KEY_URL and
 * BUNDLE_KEY_TITLE extras.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

/**
 * 网页：显示 BUNDLE_KEY_URL 的页面，标题为 BUNDLE_KEY_TITLE
 */
public class WebViewActivity extends BaseActivity {

    /**
     * These are the extra keys callers must use when starting this screen.
     */
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

    @ViewInject(R.id.mWebView)
    WebView mWebView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle(getIntent().getStringExtra(BUNDLE_KEY_TITLE));
        setVisibleLeft(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWebView.loadUrl(getIntent().getStringExtra(BUNDLE_KEY_URL));
    }
}
