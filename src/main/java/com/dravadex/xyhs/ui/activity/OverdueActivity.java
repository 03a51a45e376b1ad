/*
 * Shows a notice that the user's authorization has expired, with the phrase 已过期 colored orange.
 * The notice can be closed, or the user can go to MoblieAuthActivity to authorize again.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class OverdueActivity extends BaseActivity {

    @ViewInject(R.id.tv_content)
    TextView tv_content;

    /**
     * tv_content is bound but matches no case, so tapping it does nothing. iv_close finishes this
     * screen, while sign_out opens MoblieAuthActivity and leaves this screen open.
     */
    @OnClick({R.id.iv_close, R.id.sign_out, R.id.tv_content})
    public void OnClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close:
                finish();//关闭提示框
                break;

            case R.id.sign_out:
                readyGo(MoblieAuthActivity.class);//点击前往授权
                break;
        }
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_overdue;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        String str = "您的认证已过期，过期后可能影响你的回收审核，请您重新授权";
        String highlight = "已过期";
        // replaceAll reads highlight as a regex. It holds no special characters, so each literal
        // match is wrapped in an orange font tag for Html.fromHtml.
        str = str.replaceAll(highlight, "<font color='#F68012'>" + highlight + "</font>");
        // Html.fromHtml turns the font tag into a colored span within the plain text.
        tv_content.setText(Html.fromHtml(str));

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
