package com.calbedor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;

/**
 * The framework's fragment. The host passes the channel it shows under EXTRA_CHANNEL and calls
 * notifyDisplay / onHide as it shows and hides it.
 */
public class AbsTRSFragment extends Fragment {
	public static final String EXTRA_CHANNEL = "channel";

	public Channel getChannel() {
		return getArguments() == null ? null : (Channel) getArguments().getSerializable(EXTRA_CHANNEL);
	}

	public String getTitle() {
		return getChannel() == null ? null : getChannel().getTitle();
	}

	public void onDisplay() {
	}

	public void onHide() {
	}

	private boolean mDisplayPending;

	/** Shown: a top-level fragment updates the host's top bar, then onDisplay (once started, if not yet added). */
	public void notifyDisplay() {
		if (!isAdded()) {
			mDisplayPending = true;
			return;
		}
		if (getParentFragment() == null && getActivity() != null) {
			View topBar = getActivity().findViewById(R.id.topbar);
			updateTopBar(topBar instanceof TopBar ? (TopBar) topBar : null);
		}
		onDisplay();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDisplayPending) {
			mDisplayPending = false;
			notifyDisplay();
		}
	}

	protected void updateTopBar(TopBar topBar) {
		if (topBar != null && getTitle() != null) {
			topBar.setTitleText(getTitle());
		}
	}
}
