/*
 * Result screen for a certification request. The caller's "authentica" string extra picks the
 * look: "1" shows the submitted-and-pending image and text, and any other value shows the failure
 * image and text. The return button just finishes the screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class SubmitCompletedActivity extends BaseActivity {


    @ViewInject(R.id.iv_submit)
    ImageView iv_submit;

    @ViewInject(R.id.tv_titles)
    TextView tv_titles;

    @ViewInject(R.id.tv_content)
    TextView tv_content;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_submit_completed;
    }

    @OnClick(R.id.bt_return)
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.bt_return:
                finish();
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setVisibleLeft(true);
        setTopTitle("提交完成");

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Callers must put this extra. Without it, getStringExtra returns null and calling equals
        // on it throws. The comparison is exact, so " 1" or "01" gets the failure texts.
        if (getIntent().getStringExtra("authentica").equals("1")){
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen);
            tv_titles.setText("您已提交认证申请");
            tv_content.setText("您已成功提交认证申请，认证完成以后我们将会消息通知您");
        }else {
            iv_submit.setImageResource(R.drawable.icon_shibai);
            tv_titles.setText("很抱歉，认证失败");
            tv_content.setText("很遗憾，认证失败，您可以通过您的回收记录来提升额度");
        }

    }


}
