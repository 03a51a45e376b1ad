/*
 * Displays a local PDF file. getBundleExtras takes the "url" extra, and initView opens it as a
 * file path, not a web address. The PDFView loads that file with annotation rendering, a default
 * scroll handle and a page spacing of 10, and initData does nothing.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;

import com.dream.library.utils.annotation.annotation.ViewInject;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;

import java.io.File;

public class PDFViewActivity extends BaseActivity {
    @ViewInject(R.id.pdfView)
    PDFView pdfView;
    String url;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // The value is used as a path for new File in initView, so it must name a file already on
        // the device.
        url = extras.getString("url");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("回收协议");
        setVisibleLeft(true);
        pdfView.fromFile(new File(url))
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .load();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
