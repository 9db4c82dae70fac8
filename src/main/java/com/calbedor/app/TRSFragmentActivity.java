package com.calbedor.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;

/**
 * The framework's activity: sets up the TopBar (id topbar) of its content view.
 */
public class TRSFragmentActivity extends FragmentActivity {
	private TopBar mTopBar;
	private int mTopBarChildCount;
	private Fragment mChannelFragment;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View view = findViewById(R.id.topbar);
		if (view instanceof TopBar && view != mTopBar) {
			mTopBar = (TopBar) view;
			mTopBarChildCount = mTopBar.getChildCount();
			if (getTopBarTitle() != null) {
				mTopBar.setTitleText(getTopBarTitle());
			}
			initializeTopBar(mTopBar);
		}
	}

	/**
	 * Shows a channel's fragment in R.id.fragment_container (the main screens). False for a channel of
	 * an unknown type.
	 */
	protected boolean showChannel(Channel channel) {
		Fragment fragment = TRSApplication.app().createFragment(channel);
		if (fragment == null) {
			return false;
		}
		showFragment(fragment, channel.getTitle());
		return true;
	}

	/**
	 * Shows a fragment in R.id.fragment_container under the title (null: the fragment's own): the
	 * previous one is hidden and the views it added to the top bar go with it.
	 */
	protected void showFragment(Fragment fragment, String title) {
		if (mChannelFragment instanceof AbsTRSFragment) {
			((AbsTRSFragment) mChannelFragment).onHide();
		}
		if (mTopBar != null) {
			mTopBar.removeViews(mTopBarChildCount, mTopBar.getChildCount() - mTopBarChildCount);
			if (title != null) {
				mTopBar.setTitleText(title);
			}
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
				.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		mChannelFragment = fragment;
		if (fragment instanceof AbsTRSFragment) {
			((AbsTRSFragment) fragment).notifyDisplay();
		}
	}

	/** A fragment of this activity's own (not a child) shows its title, if it has one, in the top bar. */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		String title = fragment instanceof AbsTRSFragment ? ((AbsTRSFragment) fragment).getTitle() : null;
		if (mTopBar != null && title != null) {
			mTopBar.setTitleText(title);
		}
	}

	public String getTopBarTitle() {
		return null;
	}

	protected void initializeTopBar(TopBar topBar) {
	}

	/** The top bar's left icon. */
	public void onBtnBackClick(View v) {
		finish();
	}

	public float getmWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public float getmHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
