package com.dravadex.xyhs.utils;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.library.utils.AbToastUtils;
import com.dravadex.xyhs.ui.activity.DownLoadPdfActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到缓存目录：进度显示在宿主页面的进度条和文字上，isStop 置为 true 即停止，
 * 下载完成后把本地路径交给宿主
 */
public class DownloadAPP extends Thread {

    public static volatile boolean isStop;

    private final Activity host;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final String url;
    private final boolean isPdf;

    public DownloadAPP(DownLoadPdfActivity host, String url, boolean isPdf) {
        this(host, host.progressBar, host.textView, url, isPdf);
    }

    DownloadAPP(Activity host, ProgressBar progressBar, TextView textView, String url, boolean isPdf) {
        this.host = host;
        this.progressBar = progressBar;
        this.textView = textView;
        this.url = url;
        this.isPdf = isPdf;
        isStop = false;
    }

    /**
     * 下载完成（主线程）
     */
    protected void onComplete(String path) {
        ((DownLoadPdfActivity) host).downloadComplate(path);
    }

    @Override
    public void run() {
        File file = new File(host.getCacheDir(), "download_" + System.currentTimeMillis() + (isPdf ? ".pdf" : ".apk"));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isStop) {
                        out.close();
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    showProgress(done, total);
                }
            } finally {
                in.close();
                out.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            file.delete();
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AbToastUtils.show("下载失败");
                    host.finish();
                }
            });
            return;
        }
        final String path = file.getAbsolutePath();
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStop && !host.isFinishing()) {
                    onComplete(path);
                }
            }
        });
    }

    private void showProgress(final int done, final int total) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int percent = total > 0 ? (int) (done * 100L / total) : 100;
                progressBar.setProgress(percent);
                textView.setText(percent + "%");
            }
        });
    }
}
