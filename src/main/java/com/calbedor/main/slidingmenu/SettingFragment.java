/*
 * Hosts a platform PreferenceFragment in a FrameLayout it creates, adding it through the
 * activity's platform FragmentManager once the activity exists and removing it when this view is
 * destroyed. The inner Preferences fragment shows the night-mode checkbox as whether
 * NightModeService is running, and starts or stops that service when the checkbox changes. Any
 * other preference change rearms the alarms: with the timer on, one alarm stays set, the off
 * service at the end time while night mode is on, otherwise the on service at the start time.
 */
package com.calbedor.main.slidingmenu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.nightmode.NightModeOffService;
import com.calbedor.nightmode.NightModeOnService;
import com.calbedor.nightmode.NightModeService;
import com.calbedor.nightmode.NightModeUtils;
import com.calbedor.yinchuannews.R;

/**
 * The settings screen (R.xml.preferences, in a platform PreferenceFragment held by this fragment's
 * view): night mode on while NightModeService runs; with the timer on, an alarm starts it at
 * settings_starttime and stops it at settings_endtime ("HHmm"); the collection (我的收藏), feedback and about.
 */
public class SettingFragment extends AbsTRSFragment {
	/**
	 * HHmm defaults, used when no time has been stored.
	 */
	public static final String DEFAULT_STARTTIME = "2200";
	public static final String DEFAULT_ENDTIME = "0600";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		// The id lets the platform FragmentManager place and later find the Preferences fragment
		// in this container.
		view.setId(R.id.setting_container);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here, after onCreateView, so the container view exists; replace drops any
		// Preferences already in it.
		getActivity().getFragmentManager().beginTransaction().replace(R.id.setting_container, new Preferences()).commit();
	}

	@Override
	public void onDestroyView() {
		// The platform manager does not follow this fragment's lifecycle, so the inner fragment is
		// removed by hand; commitAllowingStateLoss lets this run after the state has been saved.
		android.app.Fragment preferences = getActivity().getFragmentManager().findFragmentById(R.id.setting_container);
		if (preferences != null) {
			getActivity().getFragmentManager().beginTransaction().remove(preferences).commitAllowingStateLoss();
		}
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return "设置";
	}

	public static class Preferences extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			((CheckBoxPreference) findPreference("settings_nightmode")).setChecked(NightModeService.getNightModeStatus());
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onDestroy() {
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
			Context context = getActivity();
			if (key.equals("settings_nightmode")) {
				Intent service = new Intent(context, NightModeService.class);
				// Reads the new value; a missing value counts as off and stops the service.
				if (pref.getBoolean(key, false)) {
					context.startService(service);
				} else {
					context.stopService(service);
				}
				return;
			}
			// The timer or a time changed: only the alarm for the next switch stays armed.
			AlarmManager am = NightModeUtils.getAlarmManager(context);
			PendingIntent on = NightModeUtils.getPendingIntent(context, NightModeOnService.class);
			PendingIntent off = NightModeUtils.getPendingIntent(context, NightModeOffService.class);
			// Both alarms are cancelled first, so a changed time or a timer turned off leaves no
			// stale alarm.
			am.cancel(on);
			am.cancel(off);
			if (pref.getBoolean("settings_timer", false)) {
				// The next switch depends on the current state: while night mode is on the end
				// time is next, otherwise the start time.
				boolean night = NightModeService.getNightModeStatus();
				String time = night ? pref.getString("settings_endtime", DEFAULT_ENDTIME)
						: pref.getString("settings_starttime", DEFAULT_STARTTIME);
				// RTC alarms do not wake the device. For example, with night mode off and start
				// 2200, the on service fires at the time getScheduleCalendar derives from 2200.
				am.set(AlarmManager.RTC, NightModeUtils.getScheduleCalendar(time).getTimeInMillis(), night ? off : on);
			}
		}
	}
}
