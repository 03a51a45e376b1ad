package com.dravadex.xyhs.utils;

import com.dravadex.xyhs.ui.activity.DownLoadPdf2Activity;

/**
 * 同 DownloadAPP，宿主为 DownLoadPdf2Activity（咨询协议）
 */
public class DownloadAPP2 extends DownloadAPP {

    private final DownLoadPdf2Activity host;

    public DownloadAPP2(DownLoadPdf2Activity host, String url, boolean isPdf) {
        super(host, host.progressBar, host.textView, url, isPdf);
        this.host = host;
    }

    @Override
    protected void onComplete(String path) {
        host.downloadComplate(path);
    }
}
