/*
 * Opens a WebViewFragment on the url passed in the intent. The top bar takes its title from the
 * intent's title extra, which setContentView's onContentChanged reads through getTopBarTitle.
 */
package com.calbedor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.fragment.WebViewFragment;
import com.calbedor.mobile.R;

/**
 * A web page screen: the page EXTRA_URL under the top bar titled by the extra "title".
 */
public class WebViewActivity extends TRSFragmentActivity {
	public static final String EXTRA_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		// On recreation the fragment manager restores the fragment itself, so adding it only on
		// first creation avoids a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putSerializable(AbsUrlFragment.EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
			Fragment fragment = new WebViewFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	public String getTopBarTitle() {
		return getIntent().getStringExtra("title");
	}
}
