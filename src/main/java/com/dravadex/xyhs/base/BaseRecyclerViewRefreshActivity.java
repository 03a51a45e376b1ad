/*
 * Gives an activity paged list loading over a pull-to-refresh frame and a load-more list. The
 * subclass provides getLayoutManager, sets mAdapter in initAdapter and loads page mPage in
 * loadData. refreshData and loadMoreData start a load only while mState is STATE_NONE, and mark it
 * STATE_REFRESH or STATE_LOADMORE. Results must come back through onLoadDataSuccess or
 * onLoadDataFail, which pick the handler by mState and set it back to STATE_NONE; a load that
 * never reports blocks all later pulls and load-mores.
 */
package com.dravadex.xyhs.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dream.library.utils.AbToastUtils;
import com.dream.library.widgets.loadmorerecycler.LoadMoreRecyclerView;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dravadex.xyhs.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public abstract class BaseRecyclerViewRefreshActivity<T> extends BaseActivity {

    protected static final int STATE_NONE = 0;// 空闲状态
    protected static final int STATE_REFRESH = 1;// 下拉刷新状态
    protected static final int STATE_LOADMORE = 2;// 上拉加载更多状态

    /**
     * Shared guard between pull, load-more and the result callbacks; only STATE_NONE lets a new
     * load begin.
     */
    protected int mState = STATE_NONE;
    /**
     * Page to request: 1 after refreshData, raised by loadMoreData, and lowered again when a
     * load-more fails.
     */
    protected int mPage = 1;
    /**
     * Compared with each returned page's size to decide whether auto load-more stays on.
     */
    protected int mPageSize = 10;

    protected RecyclerAdapter<T> mAdapter;

    public PtrClassicFrameLayout mPtrClassicFrameLayout;
    public LoadMoreRecyclerView mLoadMoreRecyclerView;

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.mPtrClassicFrameLayout);
    }

    /**
     * Looks up both views in the activity's content, so call it after the layout is set; it shows
     * loading and ends by requesting page 1 through refreshData.
     */
    protected void initPullRefreshAndLoadMore() {
        mPtrClassicFrameLayout = findViewById(R.id.mPtrClassicFrameLayout);
        mLoadMoreRecyclerView = findViewById(R.id.mLoadMoreRecyclerView);
        showLoading();
        if (mPtrClassicFrameLayout != null) {
            MaterialHeader ptrUIHandler = new MaterialHeader(this);
            mPtrClassicFrameLayout.addPtrUIHandler(ptrUIHandler);
            mPtrClassicFrameLayout.setHeaderView(ptrUIHandler);
            // PtrDefaultHandler supplies the pull check against the frame's content view; only the
            // refresh start is overridden.
            mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshData();
                }
            });
        }
        if (mLoadMoreRecyclerView != null) {
            mLoadMoreRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreData();
                }
            });
        }

        mLoadMoreRecyclerView.setHasFixedSize(true);
        // The list starts with the subclass's layout manager. switchLayoutManager can change it
        // later.
        mLoadMoreRecyclerView.setLayoutManager(getLayoutManager());
        // initAdapter runs before setAdapter so that mAdapter exists when it is attached.
        initAdapter();
        mLoadMoreRecyclerView.setAdapter(mAdapter);

        refreshData();
    }

    protected void switchLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLoadMoreRecyclerView.switchLayoutManager(layoutManager);
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract void initAdapter();

    protected void refreshData() {
        // While a load runs, this call only ends the pull header.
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
            mPage++;
            loadData();
        }
    }

    protected abstract void loadData();


    protected void onLoadDataFail() {
        // A report while mState is STATE_NONE matches no case and leaves the state unchanged.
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

    protected void onLoadDataSuccess(List<T> list) {
        switch (mState) {
            case STATE_REFRESH:
                refreshDataSuccess(list);
                break;
            case STATE_LOADMORE:
                loadMordDataSuccess(list);
                break;
        }
        mState = STATE_NONE;
    }

    /**
     * With mPageSize 10, a first page of 10 keeps auto load-more on and one of 4 turns it off; a
     * null or empty list clears the adapter and shows the empty view with a retry click.
     */
    private void refreshDataSuccess(List<T> list) {
        mPtrClassicFrameLayout.refreshComplete();
        if (list != null && list.size() > 0) {
            if (list.size() < mPageSize) {
                //如果返回的数据条数小于pagesize，说明数据加载完毕
                mLoadMoreRecyclerView.setAutoLoadMoreEnable(false);
            } else {
                mLoadMoreRecyclerView.setAutoLoadMoreEnable(true);
            }
            mAdapter.replaceAll(list);
            mLoadMoreRecyclerView.setAdapter(mAdapter);
            showData();
        } else {
            mAdapter.clear();
            showEmpty(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    refreshData();
                }
            });
        }
    }

    /**
     * Ends the load-more footer, then appends; an empty page switches auto load-more off, and
     * mPage keeps its raised value.
     */
    private void loadMordDataSuccess(List<T> list) {
        mLoadMoreRecyclerView.notifyMoreFinish(true);
        if (list != null && list.size() > 0) {
            if (list.size() < mPageSize) {
                //如果返回的数据条数小于pagesize，说明数据加载完毕
                mLoadMoreRecyclerView.setAutoLoadMoreEnable(false);
            } else {
                mLoadMoreRecyclerView.setAutoLoadMoreEnable(true);
            }
            mAdapter.addAll(list);
        } else {
            mLoadMoreRecyclerView.setAutoLoadMoreEnable(false);
        }
    }

    /**
     * The error view's click shows loading and refreshes from page 1.
     */
    private void refreshDataFail() {
        mPtrClassicFrameLayout.refreshComplete();
        showNetworkError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refreshData();

            }
        });
    }

    /**
     * Example: if page 2 fails, mPage returns to 1, so the next load-more requests page 2 again; a
     * fixed toast text is shown.
     */
    private void loadMordDataFail() {
        mLoadMoreRecyclerView.notifyMoreFinish(true);
        mPage--; // the failed page is asked for again
        AbToastUtils.show("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
    }

}
