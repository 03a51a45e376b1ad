/*
 * Bound-service stub whose onBind returns null, so clients cannot bind to it.
 */
package com.dravadex.xyhs.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PushService extends Service{

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
