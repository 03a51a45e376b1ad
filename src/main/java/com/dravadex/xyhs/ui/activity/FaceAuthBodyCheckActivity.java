/*
 * Runs the liveness check after face capture and then sends the identity comparison request.
 * initView creates a BodyCheckManager; each onResume registers this activity as the callback,
 * copies the capture settings from SharedPrefCfgInstance into it and shows the view, and onPause
 * pauses it. When the manager calls detectionOk, the result flag and the liveness bitmaps go into
 * CollectInfoInstance, the stored selfie is turned into base64, and the name, ID number, ID photo
 * and selfie are posted through Api.IdentCompare. A successful response is handed as raw text to
 * FaceAuthResultActivity; a failed one shows a toast and keeps this screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbLog;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.drabetec.server.out.BodyCheckBaseInterface;
import com.drabetec.server.out.BodyCheckDataOut;
import com.drabetec.server.out.BodyCheckManager;
import com.drabetec.server.out.BodyServerOutCallBack;
import com.loopj.android.http.TextHttpResponseHandler;
import com.x.util.Base64ImgUtil;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.dravadex.xyhs.ui.view.drabetec.instance.SharedPrefCfgInstance;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * 活体检测界面的实现类
 */

public class FaceAuthBodyCheckActivity extends BaseActivity implements BodyServerOutCallBack {

    /**
     * Created in initView; onResume uses it without a null check, while onPause checks for null
     * first.
     */
    private BodyCheckBaseInterface mManager;//人脸检测接口类(包含流程)

    @OnClick(R.id.im_back)
    void onclick(View view) {

        switch (view.getId()) {
            case R.id.im_back://返回
                showGiveUpDialog();
                break;

        }
    }
    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes only the back key-down so that leaving always goes through the give-up dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    //退出提示
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    private void showGiveUpDialog() {

        new AlertDialog(mContext).builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming closes every tracked screen of the verification flow and then
                        // this one.
                        AbAppManager.getAbAppManager().finishActivity(IdCardAuthActivity.class,IdCardCameraActivity.class,
                                FaceAuthReadyActivity.class,FaceAuthActivity.class,FaceAuthBodyCheckActivity.class,FaceAuthResultActivity.class,FaceAuthDeatilActivity.class,
                                MoblieAuthActivity.class,EmerContactActivity.class,SetBankCardActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    // Empty listener: continuing keeps the user on the liveness step.
                    @Override
                    public void onClick(View view) {

                    }
                }).show();

    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_idcard_auth_camera;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mManager = new BodyCheckManager(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        // The settings are read from SharedPrefCfgInstance on every resume, so a changed
        // configuration takes effect the next time this screen is shown.
        super.onResume();

        //设置帧事件回调接口，选中识别状态后才回调
        mManager.setOutCallBack(this);
        //初始化部分体验采集设置
        int picNum = SharedPrefCfgInstance.getInstance().getBestPhotoCount();    //采集最优照片张数
        int actType = SharedPrefCfgInstance.getInstance().getActionOptions();    //选择体验采集模式
        //设置采集难易等级
        int actDiff = SharedPrefCfgInstance.getInstance().getDiffLevel();     //采集难度
        //设置采集次数
        int actCount = SharedPrefCfgInstance.getInstance().getActionCount();     //采集次数
        //设置是否开启采集提示
        boolean isOpenTick = SharedPrefCfgInstance.getInstance().isOpenTick();
        // All five settings are handed to the manager before show is called below.
        mManager.setPictureNum(picNum);
        mManager.setActType(actType);
        mManager.setActDifficult(actDiff);
        mManager.setActCount(actCount);
        mManager.isOpenTick(isOpenTick);
        //初始化显示
        mManager.show(findViewById(R.id.view_parent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止相机预览
        if (mManager != null) {
            mManager.pause();
        }
    }

    /**
     * issuccess is only stored; the comparison request below is sent whether the liveness check
     * passed or not.
     */
    @Override
    public void detectionOk(boolean issuccess) {

        //设置活检结果
        CollectInfoInstance.getInstance().setBodySuccess(issuccess);
        //获取活检过程中采集的图片，以便于用户看到自己刷脸的图片
        List<Bitmap> bodyBmps = mManager.getBmpList();
        //设置执行过的活检图片到实例中
        CollectInfoInstance.getInstance().setmListBmps(bodyBmps);
        //转换BC一体机请求需要的数据格式（字符串base64）
        byte[] selfBuf = CollectInfoInstance.getInstance().getSelBuffer();

        // Without a selfie from FaceAuthActivity no new base64 string is produced, and whatever
        // CollectInfoInstance already holds is used in the request.
        if (selfBuf != null) {
            BodyCheckDataOut dataOut = new BodyCheckDataOut();
            CollectInfoInstance.getInstance().setStrPhotoBase64(dataOut.getStrBodyData(selfBuf));
        }

        //开始进行BC一体机进行人证器比对
        showProgressDialog();
        String name = CollectInfoInstance.getInstance().getName();
        String idcard=CollectInfoInstance.getInstance().getIdcard();
        //证件照转base64
        String idStr = Base64ImgUtil.GetImageStr(CollectInfoInstance.getInstance().getIdBuf());
        // orcStr stays null when the ID photo gives an empty base64 string, and that null is
        // passed to the request as it is.
        String orcStr=null;
        if(!TextUtils.isEmpty(idStr)){
            orcStr = URLEncoder.encode(idStr);
        }
        // URL-encoding escapes the +, / and = characters that base64 text can contain.
        String photoData = URLEncoder.encode(CollectInfoInstance.getInstance().getStrPhotoBase64());
        //网络请求比对
        Api.IdentCompare(APP.getToken(), name, idcard, orcStr, photoData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The progress dialog shown before the request is hidden on both outcomes; on
                // failure the user stays on this screen.
                hideProgressDialog();
                showToast("服务器请求异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                AbLog.il(responseString);
                // The response text is passed unparsed under the key data, leaving
                // FaceAuthResultActivity to read it.
                Bundle bundle=new Bundle();
                bundle.putString("data",responseString);
                //跳转至活体结果展示界面
                readyGo(FaceAuthResultActivity.class,bundle);
                // Finishing removes the liveness screen so going back from the result does not run
                // the check again.
                finish();
            }
        });

    }

    /**
     * 方法描述：返回回调，弹出退出提示
     */
    @Override
    public void onBack() {
        showGiveUpDialog();
    }

}
