/*
 * Shows the bus query screen by setting its layout in onCreate.
 */
package com.calbedor.traffic.activity;

import android.os.Bundle;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.yinchuannews.R;

public class BusQueryActivity extends TRSFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_query_detail);
	}

}
