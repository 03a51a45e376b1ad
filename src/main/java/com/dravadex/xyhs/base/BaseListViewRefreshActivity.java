/*
 * Base activity for a paged list with pull-to-refresh and load-more, driven by the same state
 * machine as the fragment version. A subclass calls initPullRefreshAndLoadMore after its layout is
 * set, assigns mAdapter in initAdapter, and loads page mPage in loadData, which must end in
 * onLoadDataSuccess or onLoadDataFail. mState allows one request at a time and only those
 * callbacks reset it to STATE_NONE, so a request that never reports back blocks later refreshes
 * and load-more. Unlike the fragment, it does not show the loading view itself before the first
 * load. It also applies refresh results without checking that the pull layout exists.
 */
package com.dravadex.xyhs.base;

import android.view.View;

import com.dream.library.utils.AbToastUtils;
import com.dream.library.widgets.LoadMoreListView;
import com.dalsarix.adapter.Adapter;
import com.dravadex.xyhs.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public abstract class BaseListViewRefreshActivity<T> extends BaseActivity {

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    /**
     * Moves from STATE_NONE to STATE_REFRESH or STATE_LOADMORE when a request starts, and back
     * when the request reports. The callbacks use it to choose between replacing and appending.
     */
    protected int mState = STATE_NONE;

    protected int mPage = 1;
    /**
     * A page with fewer items than this is treated as the last page.
     */
    protected int mPageSize = 10;

    public PtrClassicFrameLayout mPtrClassicFrameLayout;

    public LoadMoreListView mLoadMoreListView;
    protected Adapter<T> mAdapter;


    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.mPtrClassicFrameLayout);
    }

    /**
     * 下拉刷新和加载更多初始化
     */
    protected void initPullRefreshAndLoadMore() {
        // Both views are looked up in the activity's content view, so setContentView must come
        // first. The list view is then used without a null check at the setAdapter call below.
        mPtrClassicFrameLayout = findViewById(R.id.mPtrClassicFrameLayout);
        mLoadMoreListView = findViewById(R.id.mLoadMoreListView);

        if (mPtrClassicFrameLayout != null) {
            MaterialHeader header = new MaterialHeader(this);
            mPtrClassicFrameLayout.addPtrUIHandler(header);
            mPtrClassicFrameLayout.setHeaderView(header);

            mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame,
                        View content, View header) {
                    // Passes the list rather than the content view, so a pull starts only when the
                    // list is at its top.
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

        // mAdapter must be assigned by initAdapter before the next line gives it to the list.
        initAdapter();
        mLoadMoreListView.setAdapter(mAdapter);

        // The first page is loaded through refreshData, which sets STATE_REFRESH and page 1.
        refreshData();
    }

    protected abstract void initAdapter();

    protected abstract void loadData();

    protected void refreshData() {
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
            // For example, once page 1 has loaded, reaching the bottom requests page 2.
            mPage++;
            loadData();
        }
    }

    /**
     * If mState is already STATE_NONE, neither case runs and the call changes nothing.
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
     * With mPageSize 10, a page of 10 items keeps load-more on and a page of 4 turns it off. An
     * empty or null page clears the adapter and shows an empty view that reloads page 1 when
     * clicked.
     */
    private void refreshDataSuccess(List<T> data) {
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

    /**
     * An empty page here leaves the existing rows in place and only stops further load-more.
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
     * Only a toast reports the error, and the listed rows remain. For example, a failed page 3
     * sets mPage back to 2, so the next load-more requests page 3 again.
     */
    private void loadMordDataFail() {
        mLoadMoreListView.onLoadMoreComplete();
        mPage--; // the failed page is asked for again
        AbToastUtils.show("服务器异常，请稍候再试");
    }

}
