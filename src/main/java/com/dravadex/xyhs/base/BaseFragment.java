/*
 * Inflates the subclass's layout, binds its annotated fields to that view, then calls initView and
 * initData in that order once the view exists. It also offers toasts, activity launching, and
 * overlay states for loading, empty and network error. Those overlay states act only when a
 * subclass names a target view.
 */
package com.dravadex.xyhs.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dream.library.utils.AbToastUtils;
import com.dream.library.utils.annotation.ViewInjectUtils;

/**
 * Fragment base: inflates the content view, injects its views, then runs initView and initData
 * once the view exists (so getView() works inside them).
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    /**
     * One helper per fragment, so the overlay it builds stays tied to this fragment's target view.
     */
    private final VaryViewHelper mVaryViewHelper = new VaryViewHelper();

    protected abstract int getContentViewLayoutId();

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract void initData(View view, @Nullable Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach, so it is already available when onCreateView and the init methods run.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentViewLayoutId(), container, false);
        ViewInjectUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData(view, savedInstanceState);
    }

    /**
     * Null by default, which makes showLoading, showEmpty and showNetworkError do nothing;
     * override it to return a view that has a parent.
     */
    protected View getLoadingTargetView() {
        return null;
    }

    protected void showToast(String msg) {
        AbToastUtils.show(msg);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        // A null bundle starts the activity with no extras instead of failing.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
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
}
