/*
 * Hosts a LeftMenu view and remembers the checked-item listener, so the listener can be set before
 * or after the view exists; once the view is created, it selects the first entry.
 */
package com.calbedor.main.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.types.Channel;

public class LeftMenuFragment extends Fragment {
	private LeftMenu mMenu;
	
	private LeftMenu.OnMenuCheckedListener mOnMenuItemClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The menu starts hidden. The listener is kept in the field and handed to each new menu view.
		mMenu = new LeftMenu(getActivity());
		mMenu.setVisibility(View.GONE);
		if (mOnMenuItemClickListener != null) {
			setOnMenuItemClickListener(mOnMenuItemClickListener);
		}
		// Posting delays check(0) until after onCreateView has returned the view and the view's
		// message queue runs.
		mMenu.post(new Runnable() {
            @Override
            public void run() {
				select(0);
            }
        });
		return mMenu;
	}
	
	public void setOnMenuItemClickListener(LeftMenu.OnMenuCheckedListener listener) {
		if (mMenu == null) {
			mOnMenuItemClickListener = listener;
		} else {
			mMenu.setOnMenuCheckedListener(listener);
			mOnMenuItemClickListener = listener;
		}
	}
	
	/**
	 * Both select overloads need onCreateView to have run first, because mMenu is null until then.
	 */
	public void select(int position) {
		mMenu.check(position);
	}
	
	public void select(Channel channel) {
		mMenu.check(channel);
	}

}
