/*
 * Runs paged list loading for a fragment that pairs a pull-to-refresh frame with a load-more list.
 * A subclass supplies the layout manager, creates mAdapter in initAdapter and fetches page mPage
 * of mPageSize items in loadData. Pulls and the first call go through refreshData, and reaching
 * the list end goes through loadMoreData; each moves mState off STATE_NONE before calling
 * loadData. The subclass must answer with onLoadDataSuccess or onLoadDataFail, which route by
 * mState to a refresh or load-more handler and then reset mState, so no new load starts until one
 * of them is called.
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
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public abstract class BaseRecyclerViewPullRefreshFragment<T> extends BaseFragment {

    protected static final int STATE_NONE = 0;// 空闲状态
    protected static final int STATE_REFRESH = 1;// 下拉刷新状态
    protected static final int STATE_LOADMORE = 2;// 上拉加载更多状态

    /**
     * Any value other than STATE_NONE makes refreshData and loadMoreData start nothing.
     */
    protected int mState = STATE_NONE;
    /**
     * Starts at 1; refreshData resets it to 1, loadMoreData adds one, and a failed load-more takes
     * one back.
     */
    protected int mPage = 1;
    /**
     * A returned page shorter than this turns auto load-more off.
     */
    protected int mPageSize = 10;

    protected RecyclerAdapter<T> mAdapter;


    public PtrClassicFrameLayout mPtrClassicFrameLayout;
    public LoadMoreRecyclerView mLoadMoreRecyclerView;

    @Override
    protected View getLoadingTargetView() {
        // Relies on getView(), so it finds the frame only after the fragment's view exists.
        return getView().findViewById(R.id.mPtrClassicFrameLayout);
    }

    /**
     * Call once with the inflated root view; initAdapter must set mAdapter, since it runs just
     * before the adapter is attached, and the method ends by loading page 1.
     */
    protected void initPullRefreshAndLoadMore(View view) {
        mPtrClassicFrameLayout = view.findViewById(R.id.mPtrClassicFrameLayout);
        mLoadMoreRecyclerView = view.findViewById(R.id.mLoadMoreRecyclerView);
        showLoading();
        //下拉刷新
        if (mPtrClassicFrameLayout != null) {
            MaterialHeader ptrUIHandler = new MaterialHeader(getActivity());
            mPtrClassicFrameLayout.addPtrUIHandler(ptrUIHandler);
            mPtrClassicFrameLayout.setHeaderView(ptrUIHandler);
            mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Tests the list instead of the content view the frame passes in, so a pull
                    // starts only when the list is at its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLoadMoreRecyclerView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshData();
                }
            });
        }
         //上拉加载更多
        if (mLoadMoreRecyclerView != null) {
            mLoadMoreRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreData();
                }
            });
        }

        mLoadMoreRecyclerView.setHasFixedSize(true);
        mLoadMoreRecyclerView.setLayoutManager(getLayoutManager());
        initAdapter();
        mLoadMoreRecyclerView.setAdapter(mAdapter);

        refreshData();
    }

    protected void switchLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLoadMoreRecyclerView.switchLayoutManager(layoutManager);
    }

    /**
     * 获取布局管理器
     *
     * @return
     */
    protected abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * 初始化实现类
     */
    protected abstract void initAdapter();


    protected void refreshData() {
        // While any load runs, this call only ends the pull header, so a pull during load-more
        // starts no second request.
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

    /**
     * 加载数据
     */
    protected abstract void loadData();


    /**
     * 加载数据失败，子类必须调用
     */
    protected void onLoadDataFail() {
        // If no load is in progress, mState is STATE_NONE, neither branch runs and nothing
        // changes.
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

    /**
     * 加载数据成功，子类必须调用
     */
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
     * Example with mPageSize 10: 10 items keep auto load-more on and 7 turn it off; a null or
     * empty list clears the adapter and shows the empty view, whose click shows loading and
     * refreshes again.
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
     * Appends a later page after ending the load-more footer; an empty or null page turns auto
     * load-more off without lowering mPage.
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
     * Ends the pull header and shows the network-error view, whose click restarts from page 1.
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
     * Example: page 3 fails, mPage drops to 2, and the next load-more raises it to 3 again; a
     * fixed toast text is shown.
     */
    private void loadMordDataFail() {
        mLoadMoreRecyclerView.notifyMoreFinish(true);
        mPage--; // the failed page is asked for again
        AbToastUtils.show("\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
    }

}
