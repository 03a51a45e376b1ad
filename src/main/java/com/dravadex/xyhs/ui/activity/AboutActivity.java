/*
 * Screen that inflates activity_about, sets its top title and shows the left title-bar element. It
 * has no data to load.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("关于我们");
        setVisibleLeft(true);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
