/*
 * Static screen that only inflates activity_tisheng_complete; initView and initData do nothing.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class TiShengCompleteActivity extends BaseActivity {
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_tisheng_complete;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
