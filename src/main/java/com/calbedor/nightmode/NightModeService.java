/*
 * Keeps a dimming overlay on screen for as long as this service runs. onCreate goes to the
 * foreground, adds a full-screen translucent view, records the static state as on and, when the
 * timer setting is enabled, arms an alarm for NightModeOffService at the end time. onDestroy
 * removes the view, records off and arms an alarm for NightModeOnService at the start time. Both
 * transitions broadcast the new status, and the on and off services read the static state to
 * decide whether to act.
 */
package com.calbedor.nightmode;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calbedor.main.slidingmenu.SettingFragment;

import java.util.Calendar;

public class NightModeService extends Service {

    public static final int NIGHTMODE_STATE_ON = 0;

    public static final int NIGHTMODE_STATE_OFF = 1;

    private static final String TAG = "NightModeService";

    private static final boolean DEBUG = false;

    private View mNightView;

    /**
     * The state is static, so the on and off services can read it without binding. It starts off,
     * and it is back to off whenever the process is restarted.
     */
    private static int mState = NIGHTMODE_STATE_OFF;

    private static AlarmManager mAlarmManager;

    /**
     * Cached across service instances. Both pending intents use request code 0 and no flags, so
     * cancel() matches an alarm that was set earlier with an equal intent.
     */
    private static PendingIntent mPendingIntentOn;

    private static PendingIntent mPendingIntentOff;

    private void destoryNightView() {
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.
            WINDOW_SERVICE);
        wm.removeView(mNightView);
    }

    private AlarmManager getAlarmManager() {
        if (mAlarmManager == null) {
            mAlarmManager = NightModeUtils.getAlarmManager(this);
        }
        return mAlarmManager;
    }

    public static int getNightMode() {
        return mState;
    }

    private PendingIntent getNightModeOffPendingIntent() {
        if (mPendingIntentOff == null) {
            mPendingIntentOff = NightModeUtils.getPendingIntent(this, NightModeOffService.class);
        }
        return mPendingIntentOff;
    }

    private PendingIntent getNightModeOnPendingIntent() {
        if (mPendingIntentOn == null) {
            mPendingIntentOn = NightModeUtils.getPendingIntent(this, NightModeOnService.class);
        }
        return mPendingIntentOn;
    }

    public static boolean getNightModeStatus() {
        if (mState == NIGHTMODE_STATE_ON) {
            return true;
        }
        return false;
    }

    /**
     * The boolean preference "settings_timer" defaults to false, so when nothing has been saved,
     * no alarms are armed.
     */
    private boolean getScheduleStatus() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getBoolean("settings_timer", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Foreground status, with notification id 4, makes it less likely that the system kills
        // the service and the overlay with it.
        startForeground(4, new Notification());

        createNightView();
        // The state is set only after addView, so readers see on only once the overlay has been
        // added.
        setNightMode(NIGHTMODE_STATE_ON);
        if (getScheduleStatus()) {
            scheduleNightModeOff();
        }

        // Receivers get the new status as a boolean extra: true here and false in onDestroy.
        Intent intent = new Intent();
        intent.setAction("com.example.action.updatenightmode");
        intent.putExtra("com.example.action.key.nightmodestatus", true);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Reverses onCreate in order: it removes the overlay, records off and then arms the next
        // start alarm.
        destoryNightView();
        setNightMode(NIGHTMODE_STATE_OFF);
        if (getScheduleStatus()) {
            scheduleNightModeOn();
        }

        Intent intent = new Intent();
        intent.setAction("com.example.action.updatenightmode");
        intent.putExtra("com.example.action.key.nightmodestatus", false);
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels the pending start alarm first, so only the end alarm remains. For example, if the
     * end time "0700" is read at 23:00, the alarm is set for 07:00 the next morning. RTC alarms do
     * not wake a sleeping device; they go off when it next wakes.
     */
    private void scheduleNightModeOff() {
        AlarmManager am = getAlarmManager();
        PendingIntent onIntent = getNightModeOnPendingIntent();
        PendingIntent offIntent = getNightModeOffPendingIntent();

        am.cancel(onIntent);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String settings = pref.getString("settings_endtime",
            SettingFragment.DEFAULT_ENDTIME);
        Calendar endTime = NightModeUtils.getScheduleCalendar(settings);
        am.set(AlarmManager.RTC, endTime.getTimeInMillis(), offIntent);
    }

    /**
     * Mirrors scheduleNightModeOff: it drops the end alarm and sets the start alarm from
     * "settings_starttime", falling back to SettingFragment's default.
     */
    private void scheduleNightModeOn() {
        AlarmManager am = getAlarmManager();
        PendingIntent onIntent = getNightModeOnPendingIntent();
        PendingIntent offIntent = getNightModeOffPendingIntent();
        am.cancel(offIntent);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String settings = pref.getString("settings_starttime",
            SettingFragment.DEFAULT_STARTTIME);
        Calendar startTime = NightModeUtils.getScheduleCalendar(settings);
        am.set(AlarmManager.RTC, startTime.getTimeInMillis(), onIntent);
    }

    private void createNightView() {
        WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(Context.
            WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        mNightView = new View(getApplicationContext());
        mNightView.setFocusable(false);
        mNightView.setFocusableInTouchMode(false);
        // An alpha of 153 out of 255 makes the overlay about 60 percent opaque.
        mNightView.setBackgroundColor(Color.argb(153, 0, 8, 13));
        // A system overlay with the not-focusable and not-touchable flags draws above other
        // windows while all input passes through to the windows below.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(mNightView, params);
    }

    private static void setNightMode(int state) {
        mState = state;
    }

    public void unscheduleAll() {
        AlarmManager am = getAlarmManager();
        PendingIntent onIntent = getNightModeOnPendingIntent();
        PendingIntent offIntent = getNightModeOffPendingIntent();

        am.cancel(onIntent);
        am.cancel(offIntent);
    }

    private void uncheduleNightModeOff() {
        AlarmManager am = getAlarmManager();
        PendingIntent offIntent = getNightModeOffPendingIntent();
        am.cancel(offIntent);
    }

    private void unscheduleNightModeOn() {
        AlarmManager am = getAlarmManager();
        PendingIntent onIntent = getNightModeOnPendingIntent();
        am.cancel(onIntent);
    }
}
