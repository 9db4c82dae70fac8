/*
 * Per-user variant of PublicSubmitFragment: the same two submission feeds are filtered by the
 * logged-in uid, with a header holding user info and a submit button above the list. Login state
 * drives the flow: without login, loading shows a prompt to log in and display does nothing; when
 * the header's controller reports login the list reloads, and on logout it is emptied. The
 * controller is built in getTopView and then used by onResume, onStart and onStop.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.userinfo.UserInfoViewController;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.adapters.AbsSubmitAdapter;
import com.calbedor.yinchuannews.submitmessage.adapters.MySubmitMessageAdapter;
import com.calbedor.yinchuannews.submitmessage.adapters.MySubmitPictureAdapter;

public class MySubmitFragment extends PublicSubmitFragment {
	/**
	 * Filled by ButterKnife.inject in getTopView from the inflated header, not from the fragment's
	 * root view.
	 */
	@InjectView(R.id.btn_submit_message)
	View mBtnSubmitMessage;

	private UserInfoViewController mUserInfoViewController;

	@Override
	protected String getRequestUrl(int pageIndex) {
		String url = null;
		// Same feeds as the public list plus uid; Picture asks for square images sized to the
		// screen width, and pageIndex 0 becomes currpage=1.
		switch (mType) {
			case Message:
				url = String.format("http://bbs.forum.example/api.php?mod=json&bid=65&uid=%s", UserInfo.getUid());
				break;
			case Picture:
				url = String.format("http://bbs.forum.example/api.php?mod=json&bid=66&uid=%s&imageWidth=%s&imageHeight=%s", UserInfo.getUid(), getMetrics().widthPixels, getMetrics().widthPixels);
				break;
		}
		if (url != null) {
			url = String.format("%s&currpage=%s&pagesize=10", url, pageIndex + 1);
		}
		return url;
	}

	@Override
	protected View getTopView(FrameLayout parent) {
		View topView = View.inflate(getActivity(), R.layout.my_submit_picture_user_info, null);
		// The controller must exist before onResume, onStart and onStop run, since they
		// dereference it without a check.
		mUserInfoViewController = new UserInfoViewController(getActivity(), topView);
		mUserInfoViewController.setOnLoginStateChangedListener(new UserInfoViewController.OnLoginStateChangedListener() {
			@Override
			public void onLoginStateChanged(boolean hasLogin) {
				// Login reloads the list; logout empties the adapter and redraws so the previous
				// user's posts disappear.
				if (hasLogin) {
					loadData(true);
				} else {
					getAdapter().clear();
					getAdapter().notifyDataSetChanged();
				}
			}
		});
		// Must run before mBtnSubmitMessage is used below; it throws if the header lacks
		// btn_submit_message.
		ButterKnife.inject(this, topView);
		mBtnSubmitMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to login first; otherwise the submit screen
				// opens for the current type.
				if (!UserInfo.hasLogin()) {
					LoginActivity.show(getActivity());
				} else {
					SubmitActivity.show(getActivity(), mType);
				}
			}
		});
		TextView btnSubmit = (TextView) topView.findViewById(R.id.btn_submit);
		// Text and background come from the SubmitType, so one header layout serves both feeds.
		btnSubmit.setText(mType.getSubmitText());
		btnSubmit.setBackgroundResource(mType.getSubmitIcon());
		return topView;
	}

	@Override
	public void onResume() {
		// Refreshes the header before the list resumes, so a login state changed elsewhere is
		// reflected on return.
		mUserInfoViewController.updateView();
		super.onResume();
	}

	@Override
	protected AbsListAdapter createAdapter() {
		AbsSubmitAdapter adapter = null;
		switch (mType) {
			case Message:
				adapter = new MySubmitMessageAdapter(getActivity());
				break;
			case Picture:
				adapter = new MySubmitPictureAdapter(getActivity());
				break;
		}
		return adapter;
	}

	@Override
	public void onDisplay() {
		// Skips the parent's load when logged out, so showing the tab does not raise the login
		// prompt.
		if (UserInfo.hasLogin()) {
			super.onDisplay();
		}
	}

	@Override
	protected void loadData(boolean refresh) {
		if (!UserInfo.hasLogin()) {
			// Ends any refresh in progress, since no request will be made to complete it.
			getListView().onRefreshComplete();
			new AlertDialog.Builder(getActivity())
					.setMessage("请先登录")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.show(getActivity());
						}
					})
					.setNegativeButton("取消", null)
					.show();
		} else {
			super.loadData(refresh);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mUserInfoViewController.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mUserInfoViewController.onStop();
	}
}
