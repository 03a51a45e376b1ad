package com.dravadex.xyhs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 拍照或从相册选图。宿主转发 onActivityResult / onRequestPermissionsResult，
 * 图片存为本应用缓存目录下的文件后，把路径交给 OnCameraListener。
 */
public class CameraUtil {

    public static final int REQUEST_CAMERA = 2001;
    public static final int REQUEST_ALBUM = 2002;
    public static final int REQUEST_CAMERA_PERMISSION = 2003;

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity activity;
    private OnCameraListener cameraListener;

    public interface OnCameraListener {
        void onResult(String path);
    }

    public CameraUtil(Activity activity) {
        this.activity = activity;
    }

    public void setCameraListener(OnCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * 从相册选图
     */
    public void useStorage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 申请相机与存储权限，已有权限则直接拍照
     */
    public void applyWritePermission() {
        if (EasyPermissions.hasPermissions(activity, CAMERA_PERMISSIONS)) {
            useCamera();
        } else {
            EasyPermissions.requestPermissions(activity, "拍照需要相机和存储权限", REQUEST_CAMERA_PERMISSION, CAMERA_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        useCamera();
    }

    private void useCamera() {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || cameraListener == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            if (requestCode == REQUEST_ALBUM && data.getData() != null) {
                copy(data.getData(), file);
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } else {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        cameraListener.onResult(file.getAbsolutePath());
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
