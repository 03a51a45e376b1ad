/*
 * One result screen shared by repurchase, renewal, submission, repayment and recycling flows. The
 * caller passes an int "type" that selects one of the constants below, plus an optional "msg".
 * initData uses the type to set the title, heading, icon, button label and default body text. A
 * non-empty msg replaces that body. When the return button is pressed, the same type decides
 * between closing a fixed set of flow screens and only finishing this one.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

public class SubmitSuccessfulActivity extends BaseActivity {

    @ViewInject(R.id.tv_titles)
    TextView tv_titles;

    @ViewInject(R.id.iv_submit)
    ImageView iv_submit;

    @ViewInject(R.id.tv_content)
    TextView tv_content;

    @ViewInject(R.id.bt_return)
    Button bt_return;
    @ViewInject(R.id.im_back)
    View im_back;

    /**
     * -1 matches no constant. A missing or unknown type therefore runs no branch in initData: the
     * layout's own texts stay, and the return button just finishes.
     */
    private int type = -1;
    /**
     * Optional body text from the caller; when it is non-empty, it overrides the default body of
     * every branch.
     */
    private String msg;

    /**
     * Values that callers send as the "type" extra. They must stay distinct, since initData and
     * onClick compare against them one by one.
     */
    public static final int REPURCHASE_FAILED = 0;  //回购失败
    public static final int REPURCHASE_SUCCESS = 1;  //回购成功
    public static final int SUBMITTED_SUCCESS = 2;  //提交成功
    public static final int RENEWAL_AND_FAILURE = 3;  //续租失败
    public static final int RENEWAL_AND_SUCCESS = 4;    //续租成功
    public static final int SUBMITTED_FAILED = 5;   //提交失败
    public static final int REPO_SUCCESS = 6;   //还款成功
    public static final int REPO_FAILED = 7;   //还款失败
    public static final int RECYCLE_SUCCESS =8; //回收成功
    public static final int RECYCLE_FAILED = 9;


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_submit_successful;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        im_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            msg = intent.getStringExtra("msg");
        }

        // Each branch follows the same pattern. Successes use icon_zhenzaiyanzhen with a "返回首页"
        // label, and failures use the error icon with "返回". For example, type 4 with an empty msg
        // shows the renewal_and_success string, while type 4 with msg "ok" shows "ok".
        if (type == REPURCHASE_FAILED) {
            setTopTitle("回购失败");
            tv_titles.setText("很抱歉，回购失败");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen_error);
            tv_content.setText(getResources().getString(R.string.repurchase_failed));
            bt_return.setText("返回");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        } else if (type == REPURCHASE_SUCCESS) {
            setTopTitle("回购成功");
            tv_titles.setText("恭喜您，回购成功");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen);
            tv_content.setText(getResources().getString(R.string.repurchase_success));
            bt_return.setText("返回首页");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }

        } else if (type == SUBMITTED_SUCCESS) {
            setTopTitle("提交成功");
            tv_titles.setText("恭喜您，提交成功");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen);
            tv_content.setText(getResources().getString(R.string.submit_scuuess_describe));
            bt_return.setText("返回首页");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        } else if (type == RENEWAL_AND_FAILURE) {
            setTopTitle("续租失败");
            tv_titles.setText("很抱歉，续租失败");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen_error);
            tv_content.setText(getResources().getString(R.string.renewal_and_failed));
            bt_return.setText("返回");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        } else if (type == RENEWAL_AND_SUCCESS) {
            setTopTitle("续租成功");
            tv_titles.setText("恭喜您，续租成功");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen);
            tv_content.setText(getResources().getString(R.string.renewal_and_success));
            bt_return.setText("返回首页");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        } else if (type == SUBMITTED_FAILED) {
            setTopTitle("提交失败");
            tv_titles.setText("很抱歉，提交失败");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen_error);
            tv_content.setText("很抱歉，提交失败");
            bt_return.setText("返回");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        }else if (type == REPO_SUCCESS) {
            setTopTitle("还款成功");
            tv_titles.setText("恭喜您，还款成功");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen);
            bt_return.setText("返回首页");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        } else if (type == REPO_FAILED) {
            setTopTitle("还款失败");
            tv_titles.setText("很抱歉，还款失败");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen_error);
            bt_return.setText("返回");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }
        }else if (type == RECYCLE_SUCCESS) {
            setTopTitle("回收成功");
            tv_titles.setText("恭喜您，回收成功");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen);
            bt_return.setText("返回首页");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }else {
                tv_content.setText("回收成功，请注意您的银行卡余额变动");
            }
        } else if (type == RECYCLE_FAILED) {
            setTopTitle("回收失败");
            tv_titles.setText("很抱歉，回收失败");
            iv_submit.setImageResource(R.drawable.icon_zhenzaiyanzhen_error);
            bt_return.setText("返回");
            if (!TextUtils.isEmpty(msg)){
                tv_content.setText(msg);
            }else {
                tv_content.setText("很抱歉，回收失败");
            }
        }

    }

    @OnClick({R.id.bt_return,R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on back matches this case, which does nothing.
            case R.id.back:

                break;

            case R.id.bt_return:
                // Exactly the five success types close every listed flow screen, this one
                // included. Failures only finish this screen, so the user lands on the previous
                // screen to try again. For example, type 6 closes the whole flow, and type 7
                // returns one step.
                if (type == SUBMITTED_SUCCESS || type == REPURCHASE_SUCCESS || type == RENEWAL_AND_SUCCESS || type == REPO_SUCCESS || type == RECYCLE_SUCCESS) {
                    // 关掉所有的页面
                    AbAppManager.getAbAppManager().finishActivity(ConfirmInfoActivity.class,AssessmentActivity.class,RecyclingRecordsAvtivity.class
                            ,RepoActivity.class, MineActivity.class,ForRenewalActivity.class,SubmitSuccessfulActivity.class);
                }else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
