/*
 * Shows an update prompt from APP.mVersion: its title fills the changelog text, and its link is
 * opened by the confirm button through an ACTION_VIEW intent. When is_update is 1 the prompt is
 * forced: the decline button and the back key only shake the root view, so it cannot be dismissed
 * from here. Any other value lets both close it. APP.mVersion is dereferenced directly, so it must
 * be set before this activity starts.
 */
package com.dravadex.xyhs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.utils.AnimUtils;

/**
 * Des:爆屏更新.
 */
public class UpdateDialogActivity extends Activity {
    private TextView yes;
    private View root;
    private TextView no;
    private TextView tv_changelog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        yes = findViewById(R.id.updatedialog_yes);
        root = findViewById(R.id.root);
        no = findViewById(R.id.updatedialog_no);
        tv_changelog = findViewById(R.id.updatedialog_text_changelog);

        tv_changelog.setText(APP.mVersion.title);
        // Confirming does not finish the activity, so the prompt is still there when the user
        // comes back.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(APP.mVersion.link));
                startActivity(intent);
            }
        });
        // The decline behaviour is chosen once in onCreate. A later change to is_update affects
        // only the back key, which rereads it.
        if (APP.mVersion.is_update == 1) { // 强制更新
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimUtils.startShake(UpdateDialogActivity.this, root);
                }
            });
        } else {
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // In forced mode, back is consumed with a shake. Otherwise back takes its default course
        // and closes the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (APP.mVersion.is_update == 1) {
                AnimUtils.startShake(this, root);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
