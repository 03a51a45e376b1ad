/*
 * Shows the user's coupons on two swipeable tabs, 可使用 and 已过期. Each tab is a MyCouponFragment
 * built for NEWS or OLD. initView creates both fragments, gives them to the inner pager adapter
 * and links the SlidingTabLayout to the ViewPager; initData does nothing.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.dream.library.utils.AbDensityUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.flyco.tablayout.SlidingTabLayout;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.ui.fragment.MyCouponFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */

public class MyCouponActivity extends BaseActivity {
    @ViewInject(R.id.tab_layout)
    SlidingTabLayout mTabLayout;
    @ViewInject(R.id.vp)
    ViewPager mViewPager;
    private List<Fragment> mFragmentList;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_mycoupon;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("我的优惠券");
        setVisibleLeft(true);
        mFragmentList = new ArrayList<>();
        mFragmentList.add(MyCouponFragment.getInstance(MyCouponFragment.NEWS));
        mFragmentList.add(MyCouponFragment.getInstance(MyCouponFragment.OLD));
        mViewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both fragments alive once they are created.
        mViewPager.setOffscreenPageLimit(2);
        // Each tab is half the screen wide, converted to dp. For a 1080-pixel screen at density 3,
        // 540 px becomes 180 dp.
        mTabLayout.setTabWidth(AbDensityUtils.px2dip(mContext, mScreenWidth / 2));
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setIndicatorColor(getResources().getColor(R.color.windowBG));
        mTabLayout.setIndicatorGravity(Gravity.BOTTOM);
        mTabLayout.setTextSelectColor(getResources().getColor(R.color.windowBG));
        mTabLayout.setTextsize(18f);
        mTabLayout.setTextUnselectColor(getResources().getColor(R.color.alpha_70_black));
    }


    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Pages come straight from mFragmentList in order. Titles are chosen by index, and any index
     * past 1 gets an empty title.
     */
    private class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "可使用" : position == 1 ? "已过期" : "";
        }
    }
}
