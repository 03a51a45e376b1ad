package com.dravadex.xyhs.ui.view.drabetec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：页面指示点、页名，可自动翻页
 */
public class CustomViewPager extends FrameLayout {

    private static final long PLAY_INTERVAL = 3000;

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final TextView mPageName;
    private int mCheckedDrawable;
    private int mUncheckedDrawable;
    private boolean mAutoPlay;
    private boolean mDisplayIndicator;
    private boolean mDisplayPageName;
    private List<Bitmap> mImages = new ArrayList<Bitmap>();
    private String[] mPageNames = new String[0];
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager);
        mPageName = new TextView(context);
        mPageName.setTextColor(0xffffffff);
        mPageName.setBackgroundColor(0x80000000);
        mPageName.setPadding(16, 8, 16, 8);
        addView(mPageName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setPadding(0, 8, 0, 8);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public CustomViewPager setIndicatorDrawableChecked(int resId) {
        mCheckedDrawable = resId;
        return this;
    }

    public CustomViewPager setIndicatorDrawableUnchecked(int resId) {
        mUncheckedDrawable = resId;
        return this;
    }

    public CustomViewPager setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public CustomViewPager setDisplayIndicator(boolean display) {
        mDisplayIndicator = display;
        return this;
    }

    public CustomViewPager setIndicatorGravity(int gravity) {
        mIndicator.setGravity(gravity);
        return this;
    }

    public CustomViewPager setImages(List<Bitmap> images) {
        mImages = images;
        return this;
    }

    public CustomViewPager setDisplayPageName(boolean display) {
        mDisplayPageName = display;
        return this;
    }

    /** 页名按位置取，超出的页用最后一个 */
    public CustomViewPager setPageNames(String[] names) {
        mPageNames = names;
        return this;
    }

    public void startPlay() {
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(mImages.get(position));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        for (int i = 0; mDisplayIndicator && i < mImages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(6, 0, 6, 0);
            mIndicator.addView(dot);
        }
        select(0);
        removeCallbacks(mNext);
        if (mAutoPlay && mImages.size() > 1) {
            postDelayed(mNext, PLAY_INTERVAL);
        }
    }

    private void select(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(i == position ? mCheckedDrawable : mUncheckedDrawable);
        }
        boolean named = mDisplayPageName && mPageNames.length > 0 && position < mImages.size();
        mPageName.setVisibility(named ? VISIBLE : GONE);
        if (named) {
            mPageName.setText(mPageNames[Math.min(position, mPageNames.length - 1)]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
