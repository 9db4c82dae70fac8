package com.calbedor.collect;

import android.os.Bundle;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;

/**
 * 我的收藏, opened from the settings: shows CollectFragment under the top bar.
 */
public class CollectActivity extends TRSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		showFragment(new CollectFragment(), null);
	}
}
