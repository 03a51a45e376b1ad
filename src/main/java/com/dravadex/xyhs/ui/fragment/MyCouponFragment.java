/*
 * Shows a paged, pull-to-refresh list of the user's coupons in one of two modes, chosen by the
 * type stored in the fragment arguments. initView reads that type into mType. The adapter then
 * picks the row layout and binding from it, and loadData maps it to the category sent to
 * Api.coupon along with the current page. NEWS rows get a button that opens LoanActivity with the
 * coupon's id and title, while OLD rows are display only. Results go back to the base class
 * through onLoadDataSuccess or onLoadDataFail.
 */
package com.dravadex.xyhs.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dalsarix.adapter.RecyclerAdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseRecyclerViewPullRefreshFragment;
import com.dravadex.xyhs.entity.CouponEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.LoanActivity;

import cz.msebera.android.httpclient.Header;

/**
 * 我的优惠劵
 */

public class MyCouponFragment extends BaseRecyclerViewPullRefreshFragment<CouponEntity.Coupon>
{

    /**
     * Holds the instance made by the latest getInstance call.
     */
    private static MyCouponFragment myCouponFragment;
    /**
     * OLD and NEWS are the two type values that the adapter and loadData act on.
     */
    public static final int OLD = 1;
    public static final int NEWS = 2;
    /**
     * Stays 0 until initView copies the type from the arguments.
     */
    private int mType = 0;

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    public static MyCouponFragment getInstance(int type)
    {
        myCouponFragment = new MyCouponFragment();
        // Kept in the arguments, which the system restores when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("type", type);
        myCouponFragment.setArguments(args);
        return myCouponFragment;
    }

    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.fragment_mycoupon;
    }


    @Override
    protected void initAdapter()
    {
        mAdapter = new RecyclerAdapter<CouponEntity.Coupon>(APP.getInstance(),new int[]{R.layout.item_mycoupon})
        {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final CouponEntity.Coupon item)
            {
                // NEWS and OLD rows show the same title, discount and limit text, plus the
                // validity period as start_time - end_time; only NEWS rows wire up the use button.
                if(mType == NEWS)
                {
                    helper.setText(R.id.title,item.title);
                    helper.setText(R.id.discount, item.discount);
                    helper.setText(R.id.tv_tiaojian,item.limit);
                    helper.setText(R.id.tv_time,item.start_time +" - "+item.end_time);
                    helper.getView(R.id.to_use).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Passes the coupon id under the key coupon and its title under the
                            // key title to LoanActivity.
                            Bundle bundle = new Bundle();
                            bundle.putString("coupon",item.id);
                            bundle.putString("title",item.title);
                            readyGo(LoanActivity.class,bundle);
                        }
                    });
                }else if(mType == OLD)
                {
                    helper.setText(R.id.title, item.title);
                    helper.setText(R.id.discount, item.discount);
                    helper.setText(R.id.tv_tiaojian, item.limit);
                    helper.setText(R.id.tv_time, item.start_time + " - " + item.end_time);
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                RecyclerView.ViewHolder holder = null;
                // The layout follows mType rather than viewType, so every row in one fragment
                // shares a layout: item_mycoupon for NEWS and item_old_mycoupon for OLD.
                if(mType == NEWS)
                {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycoupon, parent, false);
                    holder = new RecyclerView.ViewHolder(v)
                    {
                    };
                }else if(mType == OLD)
                {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_old_mycoupon, parent, false);
                    holder = new RecyclerView.ViewHolder(v)
                    {
                    };
                }
                return holder;
            }
        };

    }

    /**
     * The coupon category sent to the server, set from mType on each load: 0 for NEWS and 2 for
     * OLD.
     */
    private int dataType = 0;

    @Override
    protected void loadData()
    {

            if (mType == NEWS)
            {
                dataType = 0;
            } else if (mType == OLD)
            {
                dataType = 2;
            }
        // mPage, kept by the base class, selects the page requested.
        Api.coupon(dataType, APP.getToken(), mPage, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // A network failure ends the load in the base class and shows a generic
                // request-failed toast.
                onLoadDataFail();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                CouponEntity couponEntity = AbGsonUtil.json2Bean(responseString, CouponEntity.class);
                // Only an ok response feeds rows into the list. A non-ok response, like a network
                // failure, reports the load as failed and shows the server message.
                if (couponEntity.isOk())
                {
                    onLoadDataSuccess(couponEntity.data);
                } else
                {
                    onLoadDataFail();
                    showToast(couponEntity.msg);
                }
            }
        });

    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        // Rows are stacked in a single vertical column.
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState)
    {

    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState)
    {
        // getInt returns 0 when no type was stored, which matches neither NEWS nor OLD. The type
        // is read before the pull-refresh setup because the adapter and loadData both branch on
        // it.
        mType = getArguments().getInt("type");
        initPullRefreshAndLoadMore(view);
    }
}
