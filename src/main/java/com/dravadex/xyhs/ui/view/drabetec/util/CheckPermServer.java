/*
 * Checks the camera and storage permissions and asks the system for any that are missing, using
 * request code 0. permissionSet starts the request. The host activity passes the permission result
 * to hasAllPermissionGranted, and can show a refusal with showMissingPermissionDialog, whose only
 * button runs the listener given to the constructor.
 */
package com.dravadex.xyhs.ui.view.drabetec.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机与存储权限的检查与申请 (请求码 0)
 */
public class CheckPermServer {

    /** 拍照所需权限 */
    public static final String[] PERMISSION_BODY = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity mActivity;
    private final DialogInterface.OnClickListener mOnQuit;

    public CheckPermServer(Activity activity, DialogInterface.OnClickListener onQuit) {
        mActivity = activity;
        mOnQuit = onQuit;
    }

    /**
     * 缺少权限时发出申请并返回 true (结果见 onRequestPermissionsResult)；已全部授予时返回 false
     */
    public boolean permissionSet(Activity activity, String[] permissions) {
        // Only missing permissions are requested. For example, with CAMERA granted and storage
        // not, the request carries only WRITE_EXTERNAL_STORAGE.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 0);
        return true;
    }

    /**
     * An empty grantResults array returns true, since nothing in it was refused.
     */
    public boolean hasAllPermissionGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 提示去设置中开启权限；按钮执行构造时给的操作 */
    public void showMissingPermissionDialog() {
        // The dialog cannot be cancelled, so the user can only leave through the button and its
        // mOnQuit action.
        new AlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("缺少相机或存储权限，请在“设置-应用-权限”中开启后重试。")
                .setCancelable(false)
                .setPositiveButton("确定", mOnQuit)
                .show();
    }
}
