/*
 * Shows download progress for the file named by the "url" extra. initView binds the dialog views
 * and starts a DownloadAPP2, passing this activity and the url. The close icon sets
 * DownloadAPP2.isStop and finishes. downloadComplate opens PDFViewActivity with a local path.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.utils.DownloadAPP2;

public class DownLoadPdf2Activity extends BaseActivity {

    public String url;
    public ProgressBar progressBar;
    public TextView textView;
    private ImageView close;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Null if the starter put no "url" extra. The value is then passed to DownloadAPP2
        // unchanged.
        url = extras.getString("url");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_down_load_pdf2;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        close = findViewById(R.id.downloaddialog_close);
        progressBar = findViewById(R.id.downloaddialog_progress);
        textView = findViewById(R.id.downloaddialog_count);
        // DownloadAPP2 receives this activity itself, and the progress views above are public
        // fields assigned just before this call.
        new DownloadAPP2(this, url, true).start();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isStop is reached through the class name, so it is a static flag shared by every
                // DownloadAPP2 instance.
                DownloadAPP2.isStop = true;
                finish();
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Passes the path under the same "url" key it was started with. This activity is not finished
     * here.
     */
    public void downloadComplate(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        readyGo(PDFViewActivity.class, bundle);
    }
}
