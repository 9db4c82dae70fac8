/*
 * Hosts TrafficQueryStatusFragment in main_layout. onCreate copies the launching intent's "key"
 * string into the fragment's arguments under the fragment's own EXTRA_KEY.
 */
package com.calbedor.traffic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.traffic.fragment.TrafficQueryStatusFragment;
import com.calbedor.yinchuannews.R;

public class TrafficQueryStatusActivity  extends TRSFragmentActivity {
	/**
	 * Extra name that callers set. If the caller leaves it out, the fragment argument is null.
	 */
	public static String EXTRA_KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_status_rote_detail);
		FragmentManager fm = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putString(TrafficQueryStatusFragment.EXTRA_KEY,
				getIntent().getStringExtra(EXTRA_KEY));
		TrafficQueryStatusFragment frag = new TrafficQueryStatusFragment();
		frag.setArguments(bundle);
		fm.beginTransaction().replace(R.id.main_layout, frag).commit();
	}
	
}
