/*
 * One-shot service that the end-time alarm targets: if night mode is on, it stops
 * NightModeService, which removes the overlay, and then it stops itself straight away because it
 * has no ongoing work.
 */
package com.calbedor.nightmode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 关闭夜间模式的Service
 */
public class NightModeOffService extends Service {
    private static final String TAG = "NightModeOffService";

    private static final boolean DEBUG = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (NightModeService.getNightMode() == NightModeService.NIGHTMODE_STATE_ON) {
            Intent service = new Intent(this, NightModeService.class);
            stopService(service);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
