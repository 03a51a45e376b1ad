/*
 * Shows the details of a finished verification: the ID photo, the selfie and the liveness images
 * in a paging view, and a pass or fail row for each of three checks. initData reads everything
 * from the CollectInfoInstance singleton that the earlier steps filled, builds the image list only
 * when liveness images were stored, and always fills the three result rows through showResult and
 * setTxtStyle. The retry button closes this screen together with FaceAuthResultActivity.
 */
package com.dravadex.xyhs.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.x.util.BmpUtil;
import com.x.util.Check;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.ui.view.drabetec.bean.AllCompareInfp;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.dravadex.xyhs.ui.view.drabetec.bean.EnumInstance;
import com.dravadex.xyhs.ui.view.drabetec.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证详情
 */

public class FaceAuthDeatilActivity extends BaseActivity {
    /**
     * Comparison results for the three rows; read from the singleton in initData and used only by
     * showResult.
     */
    private AllCompareInfp mAllCompareInfo;
    private byte[] mSelfBuf;//自拍照片
    private byte[] mIdBuf;//身份证照片

    @ViewInject(R.id.viewpager)
    CustomViewPager mViewPager;
    private List<Bitmap> mListBmps;// 图片的集合
    /**
     * Captions handed to the pager in page order by showImgs.
     */
    private String[] pageNames = {"证件照", "环境检测", "活体检测"};

    /**
     * im_l1 to im_l3 and tv_l1 to tv_l3 form the three result rows; setTxtStyle fills each icon
     * and text pair together.
     */
    @ViewInject(R.id.im_l1)
    ImageView im_l1;
    @ViewInject(R.id.im_l2)
    ImageView im_l2;
    @ViewInject(R.id.im_l3)
    ImageView im_l3;

    @ViewInject(R.id.tv_l1)
    TextView tv_l1;
    @ViewInject(R.id.tv_l2)
    TextView tv_l2;
    @ViewInject(R.id.tv_l3)
    TextView tv_l3;

    @OnClick(R.id.bt_chongxin)
    void onclick(View v) {

        switch (v.getId()) {
            case R.id.bt_chongxin:
                // Closes the result screen as well as this one, so the user does not land back on
                // the result.
                AbAppManager.getAbAppManager().finishActivity(FaceAuthResultActivity.class);
                finish();
                break;

        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_faceauth_deatil;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Shows the left title-bar button with the title of this screen.
        setVisibleLeft(true);
        setTopTitle("查看详情");

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mAllCompareInfo = CollectInfoInstance.getInstance().getAllCompareInfo();
        mSelfBuf = CollectInfoInstance.getInstance().getSelBuffer();
        mIdBuf = CollectInfoInstance.getInstance().getIdBuf();
        // When no liveness images were stored the pager is never filled, but the result rows below
        // are still shown.
        if (CollectInfoInstance.getInstance().getmListBmps() != null) {
            // A copy, so that opening the details again does not add the photos twice. Inserting
            // at 0 and then at 1 puts the ID photo first and the selfie second, which moves the
            // liveness images to index 2 and up.
            mListBmps = new ArrayList<Bitmap>(CollectInfoInstance.getInstance().getmListBmps());
            mListBmps.add(0, BmpUtil.Bytes2Bitmap(mIdBuf));
            mListBmps.add(1, BmpUtil.Bytes2Bitmap(mSelfBuf));
            showImgs();
        }
        showResult();
    }

    /**
     * 方法描述：显示所有的图片
     */
    private void showImgs() {
        // 扫描图片
        mViewPager
                .setIndicatorDrawableChecked(R.mipmap.page_now)
                .setIndicatorDrawableUnchecked(R.mipmap.page)
                .setAutoPlay(false)
                .setDisplayIndicator(true)
                .setIndicatorGravity(Gravity.CENTER)
                .setImages(mListBmps)
                .setDisplayPageName(true)
                .setPageNames(pageNames)
                .startPlay();
    }

    // 显示结果
    private void showResult() {
        if (CollectInfoInstance.getInstance() != null) {

            // The rows show the fixed failure text only when Check.IsStringNULL holds for all
            // three info strings; if any one of them has a value, each row is judged by its own
            // code instead.
            if (Check.IsStringNULL(mAllCompareInfo.getResponse_l1_info()) && Check.IsStringNULL(mAllCompareInfo.getResponse_l2_info())&& Check.IsStringNULL(mAllCompareInfo.getResponse_l3_info())) {
                setTxtStyle(im_l1, tv_l1, "检测失败", false);
                setTxtStyle(im_l2, tv_l2, "检测失败", false);
                setTxtStyle(im_l3, tv_l3, "检测失败", false);

            } else {

                // A row passes only when its code equals EnumInstance.RT_Success; for example, l1
                // matching and l2 not matching gives a pass icon on the first row and a fail icon
                // on the second, each next to its own info text.
                if (mAllCompareInfo.getResponse_l1_code() == EnumInstance.RT_Success) {
                    setTxtStyle(im_l1, tv_l1, mAllCompareInfo.getResponse_l1_info(), true);

                } else {
                    setTxtStyle(im_l1, tv_l1, mAllCompareInfo.getResponse_l1_info(), false);
                }
                if (mAllCompareInfo.getResponse_l2_code() == EnumInstance.RT_Success) {
                    setTxtStyle(im_l2, tv_l2, mAllCompareInfo.getResponse_l2_info(), true);

                } else {
                    setTxtStyle(im_l2, tv_l2,  mAllCompareInfo.getResponse_l2_info(), false);
                }
                if (mAllCompareInfo.getResponse_l3_code() == EnumInstance.RT_Success) {
                    setTxtStyle(im_l3, tv_l3, mAllCompareInfo.getResponse_l3_info(), true);

                } else {
                    setTxtStyle(im_l3, tv_l3,  mAllCompareInfo.getResponse_l3_info(), false);
                }

            }
        }
    }

    // 设置图片样式及说明
    private void setTxtStyle(ImageView imageView, TextView textView, String str, boolean isRight) {
        // isRight picks only the icon; the text is shown as given in both cases.
        if (isRight) {
            imageView.setBackgroundResource(R.drawable.icon_tongguo);
        } else {
            imageView.setBackgroundResource(R.drawable.icon_butongguo);
        }
        textView.setText(str);

    }

}
