/*
 * Shows a download dialog for the file named by the "url" extra, using the download_dialog layout.
 * initView binds the views and starts a DownloadAPP, passing this activity and the url. The close
 * icon sets DownloadAPP.isStop before finishing. downloadComplate forwards a path to
 * PDFViewActivity.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.utils.DownloadAPP;

public class DownLoadPdfActivity extends BaseActivity {

    public String url;
    public ProgressBar progressBar;
    public TextView textView;
    private ImageView close;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Null if the extra is missing. DownloadAPP gets it as is.
        url = extras.getString("url");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.download_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        close = findViewById(R.id.downloaddialog_close);
        progressBar = findViewById(R.id.downloaddialog_progress);
        textView = findViewById(R.id.downloaddialog_count);
        new DownloadAPP(this, url, true).start();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isStop is a static field reached through the class, so setting it affects every
                // DownloadAPP instance.
                DownloadAPP.isStop = true;
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Opens the viewer with the path under "url". This screen stays on the back stack.
     */
    public void downloadComplate(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        readyGo(PDFViewActivity.class, bundle);
    }
}
