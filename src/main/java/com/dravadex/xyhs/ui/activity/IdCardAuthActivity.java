/*
 * Collects the front and back photos of an ID card plus a name and ID number. It then uploads the
 * back photo and opens FaceAuthReadyActivity. For the front, IdCardCameraActivity is opened, and
 * its result arrives later as event code 1: the OCR buffer in CollectInfoInstance is Base64 and
 * URL encoded on a worker thread and passed to mHandler. mHandler sends it to Api.OcrAuth and
 * fills the name, ID number, address and front image. For the back, CustomerCameraActivity returns
 * a file path, and showImg decodes it downscaled and keeps its Base64. The fields orcStr and
 * backPhotoBase64 gate the next button, photoSide picks the camera, and the back key and im_back
 * both lead to the same give-up dialog.
 */
package com.dravadex.xyhs.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbAppUtils;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.AbStringUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.x.util.Base64ImgUtil;
import com.x.util.BmpUtil;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.IdCardAuthEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.activity.camera.CustomerCameraActivity;
import com.dravadex.xyhs.ui.activity.camera.Logger;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.dravadex.xyhs.ui.view.drabetec.instance.SaveTestPhotoInstance;
import com.dravadex.xyhs.ui.view.drabetec.instance.SharedPrefCfgInstance;
import com.dravadex.xyhs.ui.view.drabetec.util.CheckPermServer;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 身份证验证
 */
public class IdCardAuthActivity extends BaseActivity {
    /**
     * Request code for the back-photo camera, matched in onActivityResult.
     */
    public static final int RC_CAMERA_PERM = 200;
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. handleMessage can therefore update views with what BitmapOcr posts
     * from its worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // orcStr is stored before the server answers, so bt_next's front-photo check
                // passes as soon as the encoded string is non-empty, whatever OCR returns.
                orcStr = (String) msg.obj;

                Api.OcrAuth(APP.getToken(), orcStr, null, 1, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Both callbacks hide the progress dialog that BitmapOcr showed.
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        IdCardAuthEntity idCardAuthEntity = AbGsonUtil.json2Bean(responseString, IdCardAuthEntity.class);
                        // A null parse result is checked here before isOk is read.
                        if (idCardAuthEntity == null) {
                            showToast("身份证识别失败");

                        } else {
                            if (idCardAuthEntity.isOk()) {
                                et_name.setText(idCardAuthEntity.data.name);
                                et_idcard.setText(idCardAuthEntity.data.certid);
                                et_address.setText(idCardAuthEntity.data.address);
                                // The values are copied back from the fields after setText, so
                                // CollectInfoInstance holds the trimmed text. bt_next overwrites
                                // them again with any later edits.
                                CollectInfoInstance.getInstance().setName(et_name.getText()
                                        .toString().trim());
                                CollectInfoInstance.getInstance().setIdcard(et_idcard.getText()
                                        .toString().trim());
                                // The front image comes from the ID buffer kept in
                                // CollectInfoInstance, not from the OCR reply.
                                Bitmap idBitmap = BmpUtil.Bytes2Bitmap(CollectInfoInstance.getInstance().getIdBuf());
                                mPhoto.setImageBitmap(idBitmap);

                            } else {
                                showToast(idCardAuthEntity.msg);
                            }
                        }

                    }
                });
            }
        }
    };
    @ViewInject(R.id.et_idcard)
    EditText et_idcard;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_address)
    EditText et_address;
    @ViewInject(R.id.rl_photo2)
    RelativeLayout rl_photo2;
    @ViewInject(R.id.mPhoto)
    ImageView mPhoto;
    @ViewInject(R.id.mPhoto2)
    ImageView mPhoto2;
    /**
     * 1 means front, 2 means back. It is set by the photo-area taps and read by onNext, possibly
     * after a permission round trip.
     */
    private int photoSide;

    //筛查权限用
    private CheckPermServer mCheckPermServer;
    //第二张照片返回
    private String backPhotoPath;
    //调用身份证 后台识别
    private String orcStr;
    /**
     * Base64 of the downscaled back photo, set in showImg. The upload in bt_next sends it, and the
     * button refuses to proceed while it is empty.
     */
    private String backPhotoBase64;
    @ViewInject(R.id.root)
    View root;
    //返回上一级页面 关闭顶栏
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    //点击事件
    @OnClick({R.id.im_back, R.id.rl_photo, R.id.rl_photo2, R.id.bt_next, R.id.root})
    void onclick(View view) {
        // While the keyboard is up, a tap on a photo area only hides it, so a second tap opens the
        // camera. photoSide records which camera onNext opens.
        switch (view.getId()) {
            case R.id.rl_photo:
                if (isKeyboardShown(root)) {
                    AbAppUtils.hideSoftInput(mContext);
                } else {
                    photoSide = 1;
                    checkPermission();
                }
                break;
            case R.id.rl_photo2:
                if (isKeyboardShown(root)) {
                    AbAppUtils.hideSoftInput(mContext);
                } else {
                    photoSide = 2;
                    checkPermission();
                }
                break;
            case R.id.bt_next:
                if (TextUtils.isEmpty(orcStr)) {
                    showToast("请拍摄身份证正面照片");
                } else {
                    if (TextUtils.isEmpty(backPhotoBase64)) {
                        showToast("请拍摄身份证反面照片");
                    } else {
                        if (TextUtils.isEmpty(et_name.getText().toString())) {
                            // The field's hint text doubles as the error message for an empty
                            // name, and the same holds for the ID number below.
                            showToast(et_name.getHint().toString());
                        } else {
                            if (TextUtils.isEmpty(et_idcard.getText().toString())) {
                                showToast(et_idcard.getHint().toString());
                            } else {
                                if (!AbStringUtils.isIdCard(et_idcard.getText().toString())) {
                                    showToast("请输入正确身份证号格式");
                                } else {
                                    // The name and ID number as typed or corrected are the ones
                                    // the face compare sends on.
                                    CollectInfoInstance.getInstance().setName(et_name.getText().toString().trim());
                                    CollectInfoInstance.getInstance().setIdcard(et_idcard.getText().toString().trim());
                                    showProgressDialog();
                                    // Only the back-photo Base64 in backPhotoBase64 is uploaded here.
                                    // Success moves on to FaceAuthReadyActivity.
                                    Api.upload(APP.getToken(), backPhotoBase64, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            hideProgressDialog();
                                            showToast("请求失败");
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            hideProgressDialog();
                                            BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                            // The parsed entity is used without a null check here,
                                            // unlike the OCR reply.
                                            if (baseEntity.isOk()) {
                                                readyGo(FaceAuthReadyActivity.class);
                                            } else {
                                                showToast(baseEntity.msg);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.im_back:
                showGiveUpDialog();
                break;
        }
    }

    //返回按键 重写
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed, replacing the normal close with the
        // give-up dialog. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showGiveUpDialog() {
        new AlertDialog(mContext).builder().setMsg("是否要放弃验证？")
                .setTitle("提示").setPositiveButton("放弃验证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming asks AbAppManager to finish every listed activity class, then
                // finish() closes this screen as well.
                AbAppManager.getAbAppManager().finishActivity(
                        IdCardAuthActivity.class,
                        IdCardCameraActivity.class, FaceAuthReadyActivity.class,
                        FaceAuthActivity.class, FaceAuthBodyCheckActivity.class,
                        FaceAuthResultActivity.class, FaceAuthDeatilActivity.class,
                        MoblieAuthActivity.class, EmerContactActivity.class,
                        SetBankCardActivity.class);
                finish();
            }
        }).setNegativeButton("继续验证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();


    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_idcard_auth;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each of the three singletons is initialised with this activity only when getInstance()
        // still returns null, so an existing instance is kept. Later code reads
        // CollectInfoInstance through the no-argument getInstance().
        if (CollectInfoInstance.getInstance() == null) {
            CollectInfoInstance.getInstance(this);
        }
        if (SharedPrefCfgInstance.getInstance() == null) {
            SharedPrefCfgInstance.getInstance(this);
        }
        if (SaveTestPhotoInstance.getInstance() == null) {
            SaveTestPhotoInstance.getInstance(this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("身份证认证");
        im_back.setVisibility(View.VISIBLE);
        // The listener given to CheckPermServer sets result code 1 and closes this screen when it
        // is invoked.
        setRightTitle("1/6");
        mCheckPermServer = new CheckPermServer(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(1);
                finish();
            }

        });


    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CollectInfoInstance.getInstance() != null) {
        }
    }

    //筛查权限用方法
    private void checkPermission() {
        // If permissionSet returns false, the camera opens at once. Otherwise nothing happens
        // here, and onNext runs only when onRequestPermissionsResult sees request code 0 with
        // every permission granted.
        if (mCheckPermServer.permissionSet(this, CheckPermServer.PERMISSION_BODY)) {
        } else {
            onNext();
        }
    }

    private void onNext() {
        // The front camera is opened without a result, and its photo arrives later as event code
        // 1. The back camera returns a file path through onActivityResult. Any other photoSide value
        // does nothing.
        if (photoSide == 1) {
            readyGo(IdCardCameraActivity.class);
        } else if (photoSide == 2) {
            Intent intent = new Intent(this, CustomerCameraActivity.class);
            startActivityForResult(intent, RC_CAMERA_PERM);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and RC_CAMERA_PERM must match. The path is read from the "data"
        // extra and decoded into mPhoto2.
        if (CustomerCameraActivity.RESULT_OK == resultCode && RC_CAMERA_PERM == requestCode) {
            backPhotoPath = data.getStringExtra("data");
            showImg(backPhotoPath, mPhoto2);

        }
    }

    private void showImg(String path, ImageView imageView) {
//BitmapFactory.Options就是一个配置项，通过设置这个配置项可以大大缓存应用程序的内存
        BitmapFactory.Options option = new BitmapFactory.Options();
//表示采样不解码，但仅仅是读取照片宽度高度
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
//获得图片原始的宽度高度
        int bitmapWidth = option.outWidth;
        int bitmapHeight = option.outHeight;
        Logger.myLog("宽度=" + bitmapWidth + "高度=" + bitmapHeight);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
//获得屏幕的宽度高度
        windowManager.getDefaultDisplay().getSize(point);
//设置缩放比例
        int dx = bitmapWidth / 640;
        int dy = bitmapHeight / 450;
        int scale = 1;
//设置不让缩放
        if (dx < 1) {
            scale = 1;
        } else {
            scale = dx;
        }
//设置照片缩放比例
        option.inSampleSize = scale;
//表示解码，读取照片
        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        // backPhotoBase64 is the back-photo Base64 that bt_next requires and uploads.
        backPhotoBase64 = Base64ImgUtil.bitmapToBase64(bitmap);
        Logger.myLog("缩放后的倍数=" + scale);
        Logger.myLog("缩放后的宽度=" + option.outWidth + "缩放后的高度=" + option.outHeight);
//给imageview设置图片
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or any denied permission, shows the missing-permission dialog
        // instead of opening the camera.
        if (requestCode == 0 &&
                mCheckPermServer.hasAllPermissionGranted(grantResults)) {
            onNext();
        } else
            mCheckPermServer.showMissingPermissionDialog();
    }


    @Override
    protected boolean isBindEventBus() {
        // Returning true subscribes this activity to the event bus, which is how onEventComing
        // receives the front camera's result.
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Event code 1 signals that a front photo is ready. Its OCR bytes are read from
        // CollectInfoInstance rather than from the event.
        if (eventCenter.getEventCode() == 1) {
            BitmapOcr(CollectInfoInstance.getInstance().getOcrBuf());
        }
    }

    private void BitmapOcr(final byte[] data) {
        // The dialog shown here is hidden in the OcrAuth callbacks that mHandler starts.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Base64 conversion and URL encoding run off the main thread. This local orcStr
                // shadows the field, which is set only in mHandler.
                String orcStr = encode(Base64ImgUtil.GetImageStr(data));

                Message message = new Message();
                message.what = 1;
                message.obj = orcStr;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * A null input is treated as "". If URLEncoder throws, the error is printed and "" is
     * returned, which bt_next then treats as no front photo.
     */
    protected String encode(String paramValue) {
        String encodedValue = "";

        try {
            if (paramValue == null) {
                paramValue = "";
            }
            encodedValue = URLEncoder.encode(paramValue, "UTF-8");
        } catch (UnsupportedEncodingException exp) {
            exp.printStackTrace();
        }

        return encodedValue;
    }

    /**
     * Compares the root view's bottom with the visible window frame's bottom. With density 3.0 the
     * 100 dp threshold is 300 px, so a 750 px gap counts as the keyboard shown and a 90 px gap
     * does not.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        final DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /* heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top) */
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;
    }

}
