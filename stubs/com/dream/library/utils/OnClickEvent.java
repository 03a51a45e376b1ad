// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click arriving within MIN_CLICK_INTERVAL ms of the last one it
 * handled. Subclasses put their work in singleClick.
 */
public abstract class OnClickEvent implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private long mLastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime >= 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        singleClick(v);
    }

    public abstract void singleClick(View v);
}
