/*
 * Base class for the app's screens. onCreate registers the screen with the app manager and records
 * the screen size. It then reads the extras, sets the layout, wires the title bar, injects views,
 * optionally registers with EventBus, and calls initView and then initData. onDestroy undoes the
 * dialog, EventBus and manager steps. Subclasses customise it through the protected hooks and use
 * the helpers for the title, toasts, progress dialog, navigation, state views and permission
 * results.
 */
package com.dravadex.xyhs.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbToastUtils;
import com.dream.library.utils.annotation.ViewInjectUtils;
import com.dravadex.xyhs.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: content view, view injection, extras, title bar, toasts, progress
 * dialogs, navigation, the activity stack, EventBus binding and permission callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    protected Context mContext;
    /**
     * Read once from display metrics in onCreate and not updated if the configuration changes.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    /** The title bar's back button and right-hand text, when the layout has them. */
    protected View im_back;
    protected TextView tv_right;
    private TextView tv_title;

    private ProgressDialog mProgressDialog;
    /**
     * Drives the loading, empty and error states over the view from getLoadingTargetView.
     */
    private final VaryViewHelper mVaryViewHelper = new VaryViewHelper();

    /**
     * Subclasses supply the layout. initView runs before initData, and both run after views are
     * injected.
     */
    protected abstract int getContentViewLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with removeActivity in onDestroy.
        AbAppManager.getAbAppManager().addActivity(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        // Extras are handed to subclasses before the layout is set, so the values are ready when
        // initView runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        setContentView(getContentViewLayoutId());
        // These lookups return null on layouts without a title bar, and every title helper below
        // checks for that.
        im_back = findViewById(R.id.im_back);
        tv_right = findViewById(R.id.tv_right);
        tv_title = findViewById(R.id.tv_title);
        if (im_back != null) {
            // A screen's own @OnClick for im_back replaces this.
            im_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Runs after setContentView because it needs the inflated views.
        ViewInjectUtils.inject(this);
        // isBindEventBus must return the same value here and in onDestroy, so that register and
        // unregister stay paired.
        if (isBindEventBus()) {
            EventBus.getDefault().register(this);
        }
        initView(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the window goes away.
        hideProgressDialog();
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        AbAppManager.getAbAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade replaces the default exit animation; overriding toggleOverridePendingTransition
        // to return false keeps the default.
        if (toggleOverridePendingTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    protected void getBundleExtras(Bundle extras) {
    }

    protected boolean isBindEventBus() {
        return false;
    }

    /**
     * EventBus delivers on the main thread, and null events are dropped before they reach
     * onEventComing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    protected void onEventComing(EventCenter eventCenter) {
    }

    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    /**
     * Subclasses return the view that the loading, empty and error states cover; by default there
     * is none.
     */
    protected View getLoadingTargetView() {
        return null;
    }

    public void setTopTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setVisibleLeft(boolean visible) {
        if (im_back != null) {
            im_back.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightTitle(String text) {
        if (tv_right != null) {
            tv_right.setText(text);
            // The right-hand text is made visible whenever text is set, even when that text is
            // empty.
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTitle(String text, View.OnClickListener listener) {
        setRightTitle(text);
        if (tv_right != null) {
            tv_right.setOnClickListener(listener);
        }
    }

    public void showToast(String msg) {
        AbToastUtils.show(msg);
    }

    public void showProgressDialog() {
        showProgressDialog(true);
    }

    public void showNonCancelableProgressDialog() {
        showProgressDialog(false);
    }

    private void showProgressDialog(boolean cancelable) {
        // Does nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // A single dialog is created lazily and reused; only its cancelable flag changes between
        // calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("加载中...");
        }
        mProgressDialog.setCancelable(cancelable);
        // A tap outside never closes it, even when cancelable, so only the back key can cancel it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGoThenKill(clazz, null);
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        // The next screen is started before this one finishes.
        readyGo(clazz, bundle);
        finish();
    }

    protected void showLoading() {
        mVaryViewHelper.show(getLoadingTargetView(), VaryViewHelper.LOADING, null);
    }

    protected void showEmpty(View.OnClickListener retry) {
        mVaryViewHelper.show(getLoadingTargetView(), VaryViewHelper.EMPTY, retry);
    }

    protected void showNetworkError(View.OnClickListener retry) {
        mVaryViewHelper.show(getLoadingTargetView(), VaryViewHelper.ERROR, retry);
    }

    protected void showData() {
        mVaryViewHelper.hide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions, which reports back through onPermissionsGranted
        // and onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty by default; subclasses that request permissions override these two callbacks.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
