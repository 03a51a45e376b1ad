/*
 * Base fragment for a paged list with pull-to-refresh at the top and load-more at the bottom. A
 * subclass calls initPullRefreshAndLoadMore once its view exists, assigns mAdapter in initAdapter,
 * and fetches page mPage in loadData, then reports back through onLoadDataSuccess or
 * onLoadDataFail. The mState field lets only one request run at a time: refreshData and
 * loadMoreData start nothing while it is not STATE_NONE, and only the two callbacks reset it. A
 * loadData that never reports back therefore blocks every later refresh and load-more. Results
 * replace the list on refresh and are appended on load-more.
 */
package com.dravadex.xyhs.base;

import android.view.View;

import com.dream.library.utils.AbToastUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.widgets.LoadMoreListView;
import com.dalsarix.adapter.Adapter;
import com.dravadex.xyhs.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public abstract class BaseListViewPullRefreshFragment<T> extends BaseFragment {

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    /**
     * Set by refreshData or loadMoreData just before loadData runs. The callbacks read it to
     * decide whether the result replaces or extends the list.
     */
    protected int mState = STATE_NONE;

    /**
     * One-based page number that loadData should request. A refresh resets it to 1 and each
     * load-more adds 1.
     */
    protected int mPage = 1;
    /**
     * A page with fewer items than this is taken as the last one and turns load-more off.
     */
    protected int mPageSize = 10;

    /**
     * Both views are looked up again in initPullRefreshAndLoadMore, which overwrites whatever the
     * annotation injected.
     */
    @ViewInject(R.id.mPtrClassicFrameLayout)
    public PtrClassicFrameLayout mPtrClassicFrameLayout;

    @ViewInject(R.id.mLoadMoreListView)
    public LoadMoreListView mLoadMoreListView;
    protected Adapter<T> mAdapter;


    @Override
    protected View getLoadingTargetView() {
        return getView().findViewById(R.id.mPtrClassicFrameLayout);
    }

    /**
     * 下拉刷新和加载更多初始化
     */
    protected void initPullRefreshAndLoadMore(View view) {
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) view
                .findViewById(R.id.mPtrClassicFrameLayout);
        mLoadMoreListView = (LoadMoreListView) view
                .findViewById(R.id.mLoadMoreListView);

        // The loading view is shown before the first refresh. A successful refresh replaces it
        // with the data or with the empty view.
        showLoading();

        if (mPtrClassicFrameLayout != null) {
            MaterialHeader header = new MaterialHeader(getActivity());
            mPtrClassicFrameLayout.addPtrUIHandler(header);
            mPtrClassicFrameLayout.setHeaderView(header);

            mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                                 View content, View header) {
                    // Tests the list itself rather than the content view passed in, so a pull can
                    // start only when the list is scrolled to its top.
                    return PtrDefaultHandler
                            .checkContentCanBePulledDown(frame,
                                    mLoadMoreListView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshData();
                }
            });
        }

        if (mLoadMoreListView != null) {
            mLoadMoreListView
                    .setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                        @Override
                        public void onLoadMore() {
                            loadMoreData();
                        }
                    });
        }

        // initAdapter must assign mAdapter before the next line hands it to the list.
        initAdapter();
        mLoadMoreListView.setAdapter(mAdapter);

        // The first load takes the same path as a pull, so it sets STATE_REFRESH and requests page
        // 1.
        refreshData();
    }

    protected abstract void initAdapter();

    /**
     * Must fetch page mPage of up to mPageSize items and finish by calling onLoadDataSuccess or
     * onLoadDataFail; otherwise mState never returns to STATE_NONE.
     */
    protected abstract void loadData();

    public void refreshData() {
        if (mState == STATE_NONE) {
            mState = STATE_REFRESH;
            mPage = 1;
            loadData();
        } else if (mPtrClassicFrameLayout != null) {
            mPtrClassicFrameLayout.refreshComplete(); // a pull while loading ends its header
        }
    }

    private void loadMoreData() {
        if (mState == STATE_NONE) {
            mState = STATE_LOADMORE;
            // For example, once page 1 has loaded, the next scroll to the bottom requests page 2.
            mPage++;
            loadData();
        }
    }

    /**
     * A callback that arrives while mState is STATE_NONE matches no case and leaves everything
     * unchanged.
     */
    protected void onLoadDataFail() {
        switch (mState) {
            case STATE_REFRESH:
                refreshDataFail();
                break;
            case STATE_LOADMORE:
                loadMordDataFail();
                break;
        }

        mState = STATE_NONE;
    }

    protected void onLoadDataSuccess(List<T> data) {
        switch (mState) {
            case STATE_REFRESH:
                refreshDataSuccess(data);
                break;
            case STATE_LOADMORE:
                loadMordDataSuccess(data);
                break;
        }

        mState = STATE_NONE;
    }

    /**
     * With mPageSize 10, a page of 10 items keeps load-more on and a page of 7 turns it off. An
     * empty or null list clears the adapter and shows the empty view, whose click reloads page 1.
     * When the pull layout was not found, none of this runs, not even refreshComplete.
     */
    private void refreshDataSuccess(List<T> data) {
        if (mPtrClassicFrameLayout != null) {
            mPtrClassicFrameLayout.refreshComplete();
            if (data != null && data.size() > 0) {
                if (data.size() < mPageSize) {
                    mLoadMoreListView.setCanLoadMore(false);
                } else {
                    mLoadMoreListView.setCanLoadMore(true);
                }
                mAdapter.replaceAll(data);
                showData();
            } else {
                mAdapter.clear();

                showEmpty(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        refreshData();
                    }
                });
            }
        }
    }

    /**
     * Unlike a refresh, an empty page here keeps the rows already shown and only stops further
     * load-more.
     */
    private void loadMordDataSuccess(List<T> data) {
        mLoadMoreListView.onLoadMoreComplete();
        if (data != null && data.size() > 0) {
            if (data.size() < mPageSize) {
                mLoadMoreListView.setCanLoadMore(false);
            } else {
                mLoadMoreListView.setCanLoadMore(true);
            }
            mAdapter.addAll(data);
        } else {
            mLoadMoreListView.setCanLoadMore(false);
        }
    }

    /**
     * The retry on the error view shows the loading view and starts a new refresh from page 1.
     */
    private void refreshDataFail() {
        mPtrClassicFrameLayout.refreshComplete();

        showNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                refreshData();
            }
        });

    }

    /**
     * Rows already listed stay, and only a toast reports the error. For example, if page 3 fails,
     * mPage drops back to 2, so the next load-more requests 3.
     */
    private void loadMordDataFail() {
        mLoadMoreListView.onLoadMoreComplete();
        mPage--; // the failed page is asked for again
        AbToastUtils.show("服务器异常，请稍候再试");
    }

}
