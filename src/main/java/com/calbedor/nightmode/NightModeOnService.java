/*
 * One-shot service that the start-time alarm targets: if night mode is off, it starts
 * NightModeService, which draws the overlay, and then it stops itself at once, so it never stays
 * running.
 */
package com.calbedor.nightmode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动夜间模式的Service
 */
public class NightModeOnService extends Service {
    private static final String TAG = "NightModeOnService";

    private static final boolean DEBUG = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (NightModeService.getNightMode() == NightModeService.NIGHTMODE_STATE_OFF) {
            Intent service = new Intent(this, NightModeService.class);
            startService(service);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
