/*
 * Shows the title and content of one help question, passed in as intent extras "title" and
 * "content", in tv_label and tv_content. Tapping mRlphone opens a confirm dialog. Its positive
 * button opens the dialer with the text of customer_phone.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class HelpCenterActivity extends BaseActivity {

    @ViewInject(R.id.tv_label)
    TextView tv_label;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.customer_phone)
    TextView customer_phone;

    private String title;
    private String content;


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setVisibleLeft(true);
        setTopTitle("帮助中心");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra yields null, which TextView.setText shows as empty text.
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        tv_label.setText(title);
        tv_content.setText(content);
    }


    /**
     * The dialog message is a fixed string, but the number dialed is read from customer_phone's
     * text at tap time and trimmed. The negative listener does nothing.
     */
    @OnClick(R.id.mRlphone)
    public void mRlphone(View view) {
        new AlertDialog(mContext).builder().setTitle("您确定要拨打电话").setMsg("400-000-0000").
                setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).
                setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer_phone.getText().toString().trim()));
                        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
    }
}
