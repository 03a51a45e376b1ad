// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.widgets.loadmorerecycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page when the user scrolls down to its last item. A
 * request is made once; notifyMoreFinish(boolean) ends it.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mLoadMoreListener;
    private boolean mAutoLoadMore = true;
    private boolean mLoading;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is 0 for layout passes; only a downward scroll counts.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Turns auto load-more on or off. It also ends a pending load, if any.
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
        mLoading = false;
    }

    /**
     * Ends the current load. hasMore says whether further pages may follow.
     */
    public void notifyMoreFinish(boolean hasMore) {
        mLoading = false;
        mAutoLoadMore = hasMore;
    }

    /**
     * Replaces the layout manager, keeping the first visible item in view.
     */
    public void switchLayoutManager(LayoutManager layoutManager) {
        int first = firstVisiblePosition(getLayoutManager());
        setLayoutManager(layoutManager);
        if (first > 0) {
            scrollToPosition(first);
        }
    }

    private void checkLoadMore() {
        Adapter adapter = getAdapter();
        if (!mAutoLoadMore || mLoading || mLoadMoreListener == null || adapter == null
                || adapter.getItemCount() == 0) {
            return;
        }
        if (lastVisiblePosition(getLayoutManager()) < adapter.getItemCount() - 1) {
            return;
        }
        mLoading = true;
        mLoadMoreListener.onLoadMore();
    }

    private static int firstVisiblePosition(LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int min = NO_POSITION;
            for (int p : ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null)) {
                if (p != NO_POSITION && (min == NO_POSITION || p < min)) {
                    min = p;
                }
            }
            return min;
        }
        return NO_POSITION;
    }

    private static int lastVisiblePosition(LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int max = NO_POSITION;
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                max = Math.max(max, p);
            }
            return max;
        }
        return NO_POSITION;
    }
}
