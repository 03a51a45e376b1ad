/*
 * Loads the help questions for the current token and builds the page from them. Each question
 * group becomes an inflated item_help_classification block with its type name as the title,
 * followed by one item_help row for each of its questions. All blocks are appended to
 * ll_item_list. Tapping a row opens HelpCenterActivity with that question's title and content in a
 * Bundle. Codes 1008 and 1009 in the reply send the user to LoginActivity and log the app out.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.HelpEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 帮助中心
 */

public class HelpActivity extends BaseActivity {

    @ViewInject(R.id.ll_item_list)
    LinearLayout ll_item_list;


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setVisibleLeft(true);
        setTopTitle("帮助中心");

    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        //帮助问题
        showNonCancelableProgressDialog();
        // The non-cancelable progress dialog shown just before this call is hidden in both
        // callbacks, so the page stays blocked until the request ends either way.
        Api.helpQuestions(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("加载失败");
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                HelpEntity helpEntity = AbGsonUtil.json2Bean(responseString, HelpEntity.class);
                // Three outcomes: ok builds the list, 1008 or 1009 shows the message then opens
                // LoginActivity and calls APP.logout, and any other code only shows the message.
                if (helpEntity.isOk()) {
                    updateUI(helpEntity.data.getQuestions());
                } else if (helpEntity.code == 1008 || helpEntity.code == 1009) {
                    showToast(helpEntity.msg);
                    readyGo(LoginActivity.class);
                    APP.logout();
                } else {
                    showToast(helpEntity.msg);
                }
            }
        });
    }

    //动态填充布局
    private void updateUI(List<HelpEntity.Question> questions) {
        // Views are appended and never cleared, so running this twice would list every group
        // twice. An empty list adds nothing.
        for(final HelpEntity.Question question : questions){
            ll_item_list.addView(createItemHelpClassifiCation(question));
        }

    }

    //创建展示 分组帮助
    private LinearLayout createItemHelpClassifiCation(HelpEntity.Question question) {
        // Inflating with ll_item_list as parent but attachToRoot false gives the block that
        // parent's layout params while leaving the add to updateUI.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_help_classification, ll_item_list, false);

        TextView tv_help_title = linearLayout.findViewById(R.id.tv_help_title);
        tv_help_title.setText(question.getTypeName());

        // Question rows are added after the title view inside the same block, in list order.
        for (HelpEntity.QuestionItem questionItem : question.getList()) {
            linearLayout.addView(createItem(questionItem, linearLayout));
        }
        return linearLayout;
    }

    //创建 分组一条问题
    private RelativeLayout createItem(final HelpEntity.QuestionItem questionItem, LinearLayout parent) {
        // Same inflate pattern as the group block: the parent supplies layout params, and
        // createItemHelpClassifiCation does the add.
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_help, parent, false);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(questionItem.getTitle());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys "title" and "content" match the extras that HelpCenterActivity.initData
                // reads with getStringExtra.
                Bundle bundle = new Bundle();
                bundle.putSerializable("title", questionItem.getTitle());
                bundle.putSerializable("content", questionItem.getContent());

                readyGo(HelpCenterActivity.class, bundle);
            }
        });
        return view;
    }
}
