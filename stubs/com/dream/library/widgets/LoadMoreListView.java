// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks for the next page when the user scrolls to its end. While a page loads, a
 * "loading" footer is shown; onLoadMoreComplete() hides it and allows the next request.
 */
public class LoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mCanLoadMore = true;
    private boolean mLoading;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private final TextView mFooterText;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text sits in a container so hiding it leaves a zero-height footer row.
        FrameLayout footer = new FrameLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setText("加载中...");
        mFooterText.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setVisibility(View.GONE);
        footer.addView(mFooterText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (scrollState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Layout passes also report scrolls; only a moving list counts.
                if (mScrollState != SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Turns auto load-more on or off. It also ends a pending load, if any.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        onLoadMoreComplete();
    }

    /**
     * Ends the current load: hides the footer and allows the next load-more.
     */
    public void onLoadMoreComplete() {
        mLoading = false;
        mFooterText.setVisibility(View.GONE);
    }

    private void checkLoadMore() {
        if (!mCanLoadMore || mLoading || mOnLoadMoreListener == null) {
            return;
        }
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount <= 0 || getLastVisiblePosition() < getCount() - 1 - getFooterViewsCount()) {
            return;
        }
        mLoading = true;
        mFooterText.setVisibility(View.VISIBLE);
        mOnLoadMoreListener.onLoadMore();
    }
}
