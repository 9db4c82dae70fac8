/*
 * Web view screen for flight lookup that writes a fixed page URL and title into its own launching
 * Intent before the parent's onCreate reads them; the back button just finishes the activity.
 */
package com.calbedor.yinchuannews.flight;

import android.os.Bundle;
import android.view.View;

import com.calbedor.app.WebViewActivity;

public class FlightActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(WebViewActivity.EXTRA_URL,
				"http://203.0.113.6/baidu/index.php?bd_user=YOUR_BD_USER&bd_sig=YOUR_BD_SIG&canvas_pos=platform");
		getIntent().putExtra("title","航班查询");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBtnBackClick(View view){
	    finish();
	}
	
}
