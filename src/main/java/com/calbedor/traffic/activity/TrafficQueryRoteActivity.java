/*
 * Hosts TrafficQueryRoteFragment in main_layout. onCreate copies the launching intent's "start"
 * and "end" strings into the fragment's arguments under the fragment's own key names.
 */
package com.calbedor.traffic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.traffic.fragment.TrafficQueryRoteFragment;
import com.calbedor.yinchuannews.R;

public class TrafficQueryRoteActivity extends TRSFragmentActivity {

	public static String EXTRA_START = "start";
	public static String EXTRA_END = "end";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_status_rote_detail);
		FragmentManager  fm = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		// An extra the caller did not set is passed on to the fragment as null.
		bundle.putString(TrafficQueryRoteFragment.EXTRA_START, getIntent().getStringExtra(EXTRA_START));
		bundle.putString(TrafficQueryRoteFragment.EXTRA_END, getIntent().getStringExtra(EXTRA_END));
		TrafficQueryRoteFragment frag = new TrafficQueryRoteFragment();
		frag.setArguments(bundle);
		fm.beginTransaction().replace(R.id.main_layout,frag).commit();
	}

	
}
