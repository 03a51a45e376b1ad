/*
 * Shows a title and message taken from the launch extras, then reports the user's choice by
 * posting an EventCenter with one of two integer codes on the default EventBus. The caller
 * supplies both codes. getBundleExtras copies the extras into fields, and initView shows the title
 * and message from those fields. The type extra decides how dismissal works: with YES, the cancel
 * button and back both finish and post the "no" code; with NO, both shake the root view and keep
 * the screen open. The confirm button always finishes and posts the "yes" code.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.utils.AnimUtils;

import org.greenrobot.eventbus.EventBus;

public class MessageDialogActivity extends BaseActivity {

    /**
     * Keys a caller fills in the launch bundle: TITLE and MESSAGE hold strings, and TYPE holds YES
     * or NO.
     */
    public final static String TITLE = "title";
    public final static String MESSAGE = "message";
    public final static String TYPE = "type";
    public final static int YES = 1;
    public final static int NO = 2;
    /**
     * Key of the int extra that becomes mEventYes; EVENTBUS_NO feeds mEventNo the same way. Only
     * the constants are used, so the key strings themselves just have to match what the caller
     * puts in.
     */
    public final static String EVENTBUS_YES = "event_no";
    public final static String EVENTBUS_NO = "event_yes";
    @ViewInject(R.id.mTVmessage)
    TextView mTVmessage;
    @ViewInject(R.id.title)
    TextView mTVTitle;
    @ViewInject(R.id.root)
    View root;
    private String mTitle;
    private String mMessage;
    /**
     * This is 0 when the TYPE extra is absent, because Bundle.getInt defaults to 0. Then the YES
     * and NO branches below never match.
     */
    private int mType;
    private int mEventYes;
    private int mEventNo;

    @OnClick({R.id.updatedialog_no, R.id.updatedialog_yes})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.updatedialog_no:   //取消
                if (mType == MessageDialogActivity.YES) {
                    // Cancel with type YES closes the screen and reports the "no" code. With any
                    // type other than YES or NO, the cancel button does nothing.
                    finish();
                    EventBus.getDefault().post(new EventCenter(mEventNo));
                } else if (mType == MessageDialogActivity.NO) {
                    // Type NO keeps the dialog from being cancelled: the root view shakes and the
                    // screen stays.
                    AnimUtils.startShake(MessageDialogActivity.this, root);
                }
                break;
            case R.id.updatedialog_yes:
                finish();
                EventBus.getDefault().post(new EventCenter(mEventYes));
                break;
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        mTitle = extras.getString(TITLE);
        mMessage = extras.getString(MESSAGE);
        mType = extras.getInt(TYPE);
        mEventYes = extras.getInt(EVENTBUS_YES);
        mEventNo = extras.getInt(MessageDialogActivity.EVENTBUS_NO);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_message_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTVTitle.setText(mTitle);
        mTVmessage.setText(mMessage);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = true;
        // Back mirrors the cancel button. For types other than YES and NO, and for every other
        // key, the inherited handling runs and no event is posted.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mType == MessageDialogActivity.YES) {
                finish();
                EventBus.getDefault().post(new EventCenter(mEventNo));
            } else if (mType == MessageDialogActivity.NO) {
                AnimUtils.startShake(MessageDialogActivity.this, root);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true marks the back press as consumed, so the inherited handling does not also
        // act on it.
        return isTrue;
    }
}
