/*
 * Lets the user choose an invoice image by camera or from storage and upload it for the order
 * given in the "orderID" extra. CameraUtil does the capture work: this activity forwards
 * onActivityResult and onRequestPermissionsResult to it, and its listener stores the chosen path
 * in filePath and previews it. The upload button refuses to send while filePath is empty.
 * Otherwise it posts through Api.uploadInvoice behind a non-cancelable progress dialog and reports
 * the reply in a message dialog. That dialog and the photo-source dialog are each built on first
 * use and kept for later calls.
 */
package com.dravadex.xyhs.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.utils.CameraUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Des: 上传发票
 */
public class UpLoadInvoiceActivity extends BaseActivity {

    /**
     * Created in initView. The forwarding methods below dereference it without a check.
     */
    private CameraUtil cameraUtil;

    @ViewInject(R.id.iv_upload_select)
    ImageView iv_upload_select;
    @ViewInject(R.id.bt_upload_invoice)
    Button bt_upload_invoice;
    @ViewInject(R.id.im_back)
    View im_back;
    /**
     * Empty until the camera listener delivers a path. The upload click tests it with
     * TextUtils.isEmpty, which covers both null and "".
     */
    private String filePath;
    /**
     * Null when the starting intent has no "orderID" extra. It is passed to the upload request as
     * it is.
     */
    private String orderID;
    private Dialog selectDialog;  // 选择图片 dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_up_load_invoice;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        im_back.setVisibility(View.VISIBLE);
        setTopTitle("上传发票");
        cameraUtil = new CameraUtil(this);
        // Each result replaces the previous path, so only the most recently chosen image is
        // uploaded.
        cameraUtil.setCameraListener(new CameraUtil.OnCameraListener() {
            @Override
            public void onResult(String path) {
                filePath = path;
                iv_upload_select.setImageURI(Uri.fromFile(new File(filePath)));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        orderID = getIntent().getStringExtra("orderID");
    }

    /**
     * The photo-source dialog opens from iv_upload_back. iv_upload_select only shows the preview.
     */
    @OnClick({R.id.im_back, R.id.iv_upload_back, R.id.bt_upload_invoice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.iv_upload_back:
                showDialogSelectPhoto();
                break;
            case R.id.bt_upload_invoice:
                if (TextUtils.isEmpty(filePath)) {
                    showToast("请选择发票");
                } else {
                    uploadFile();
                }
                break;
            default:
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cameraUtil.onActivityResult(requestCode, resultCode, data);
    }


    private void uploadFile() {
        // Non-cancelable so the user cannot dismiss the progress dialog and act while the upload
        // is in flight. Both callbacks hide it.
        showNonCancelableProgressDialog();
        Api.uploadInvoice(APP.getToken(), orderID, new File(filePath), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("上传失败");
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("resp", responseString);
                hideProgressDialog();
                BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                // The server message is shown whatever its status, and the screen stays open in
                // both cases. A body that does not parse is shown as a failed upload.
                showDialog(baseEntity == null ? "上传失败" : baseEntity.msg);
            }
        });
    }

    /**
     * Built on the first showDialog call and reused, so later calls only replace its text.
     */
    private Dialog dialog;

    public void showDialog(String tip) {
        if (dialog == null) {
            dialog = new Dialog(UpLoadInvoiceActivity.this);
            dialog.setContentView(R.layout.dialog_error_invoice);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
            try {
                // getIdentifier returns 0 when the platform has no such id. findViewById then
                // yields null, and the NullPointerException is caught below, so missing dividers
                // do not stop the dialog from showing.
                int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerID);
                divider.setBackgroundColor(0);
                divider.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered only when the dialog is built, so it is attached once.
            dialog.findViewById(R.id.bt_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Looked up on every call so that a reused dialog shows the latest message.
        TextView tv_error_tip = dialog.findViewById(R.id.tv_error_tip);
        tv_error_tip.setText(tip);
        dialog.show();
    }


    /**
     * Built once on first use, like the message dialog. Later calls just show it again.
     */
    public void showDialogSelectPhoto() {
        if (selectDialog == null) {
            selectDialog = new Dialog(UpLoadInvoiceActivity.this);
            selectDialog.setContentView(R.layout.dialog_select_camera_photos);
            selectDialog.setCanceledOnTouchOutside(false);
            selectDialog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
            try {
                int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = selectDialog.findViewById(dividerID);
                divider.setBackgroundColor(0);
                divider.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both options dismiss the dialog before handing off to cameraUtil. The chosen image
            // comes back through the listener set in initView.
            selectDialog.findViewById(R.id.go_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                    if (cameraUtil != null) {
                        cameraUtil.applyWritePermission();
                    }
                }
            });

            selectDialog.findViewById(R.id.go_photos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                    if (cameraUtil != null) {
                        cameraUtil.useStorage();
                    }
                };
            });
        }
        selectDialog.show();
    }

    /**
     * Forwarded so that cameraUtil sees the outcome of the permission request started from the
     * camera option.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
