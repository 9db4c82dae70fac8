/*
 * Binds a view showing the user's avatar, nick, email and login button to UserInfo's static state,
 * and turns taps on that view into login or logout. onStart() registers for UserInfo's
 * state-change broadcast and refreshes; onStop() unregisters it. Logout asks for confirmation,
 * then runs LogOutTask behind a cancellable progress dialog, and on success clears UserInfo and
 * redraws. An optional listener hears each login state change that arrives by broadcast.
 */
package com.calbedor.userinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.mobile.R;
import com.calbedor.userinfo.tasks.LogOutTask;
import com.calbedor.util.ImageDownloader;

import java.io.IOException;

import net.endlessstudio.util.Util;

public class UserInfoViewController {

	private View mView;
	private View mBtnLogin;
	private ImageView mImg;
	private TextView mNick;
	private TextView mEmail;
	private Context mContext;
	private boolean mCanLogout;

	private OnLoginStateChangedListener mOnLoginStateChangedListener;

	public interface OnLoginStateChangedListener {
		public void onLoginStateChanged(boolean isLogin);
	}

	/**
	 * Each time UserInfo.save() broadcasts a change, this redraws and passes the current login
	 * flag to the listener. It is only active between onStart() and onStop().
	 */
	private BroadcastReceiver mRecever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UserInfo.ACTION_LOGIN_STATE_CHANGED)) {
				updateView();

				if (mOnLoginStateChangedListener != null) {
					mOnLoginStateChangedListener
							.onLoginStateChanged(UserInfo.hasLogin());
				}
			}
		}
	};

	public UserInfoViewController(Context context, View view) {
		this(context, view, false);
	}

	public UserInfoViewController(Context context, View view, boolean canLogout) {
		mView = view;
		mContext = context;

		// Any of these may be absent from the layout, which is why updateView() checks each one
		// for null.
		mImg = (ImageView) mView.findViewById(R.id.img);
		mNick = (TextView) mView.findViewById(R.id.nick);
		mEmail = (TextView) mView.findViewById(R.id.email);
		mBtnLogin = mView.findViewById(R.id.btn_login);

		// The whole view, not just the button, is the tap target, and the login flag at click time
		// picks the action.
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserInfo.hasLogin()) {
					onBtnLogoutClick(v);
				} else {
					onBtnLoginClick(v);
				}
			}
		});

		mCanLogout = canLogout;
	}

	public void updateView() {
		if (UserInfo.hasLogin()) {
			if (mNick != null) {
				mNick.setVisibility(View.VISIBLE);
				mNick.setText(UserInfo.getNick());
			}
			if (mEmail != null) {
				mEmail.setVisibility(View.VISIBLE);
				mEmail.setText(UserInfo.getEmail());
			}
			if (mBtnLogin != null) {
				mBtnLogin.setVisibility(View.GONE);
			}
			// The avatar is fetched through ImageDownloader from UserInfo's image value, using its
			// default-picture options.
			if (mImg != null) {
				new ImageDownloader.Builder()
						.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
						.build(UserInfo.getImg(), mImg)
						.start();
			}
		} else {
			if (mNick != null) {
				mNick.setVisibility(View.GONE);
			}
			if (mEmail != null) {
				mEmail.setVisibility(View.GONE);
			}
			if (mBtnLogin != null) {
				mBtnLogin.setVisibility(View.VISIBLE);
			}
			if (mImg != null) {
				// When logged out, the bundled default avatar is shown instead of a fetched one.
				mImg.setImageResource(R.drawable.default_user_img);
			}
		}
	}

	public void onBtnLoginClick(View view) {
		Intent intent = new Intent(mView.getContext(), LoginActivity.class);
		mContext.startActivity(intent);
	}

	public void onBtnLogoutClick(View view) {
		// Without canLogout, a tap on a logged-in view does nothing.
		if (mCanLogout) {
			new AlertDialog.Builder(mContext).setItems(
					new String[] { "登出", "取消" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 is the first item and starts the logout; the second item,
							// like any other index, just closes the list.
							switch (which) {
							case 0:
								final ProgressDialog mDlg = new ProgressDialog(
										mContext);
								final LogOutTask task = new LogOutTask() {

									@Override
									public void onSuccess() {
										mDlg.dismiss();
										Toast.makeText(mContext, "登出成功",
												Toast.LENGTH_SHORT).show();
										// logout() saves, which broadcasts when the user was
										// logged in, so a registered receiver also redraws and
										// tells the listener. The direct updateView() still
										// redraws when no receiver is registered.
										UserInfo.logout(mContext);
										updateView();
									}

									@Override
									public void onError() {
										mDlg.dismiss();
										Toast.makeText(mContext, "登出失败",
												Toast.LENGTH_SHORT).show();
									}
								};
								mDlg.setMessage("登出中...");
								// Touches outside are ignored, so the dialog closes only from a
								// task callback or a back-key cancel, and that cancel also cancels
								// the task.
								mDlg.setCanceledOnTouchOutside(false);
								mDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										task.cancel(true);
									}
								});
								mDlg.show();
								task.execute();
								break;
							default:
								break;
							}

						}
					}).show();
		}
	}

	/**
	 * Sends a GET carrying the stored form hash and cookies, and reports success only if the
	 * response text contains "succeed"; an IOException gives false.
	 */
	private boolean logOut() {
		boolean isLogout = false;
		String url = "http://forum.example/api/mobile/index.php?module=login&action=logout&&formhash="
				+ UserInfo.getFormHash();
		try {
			String strResult = Util.doGet(url, UserInfo.getCookie())
					.getResponseString("utf-8");
			Log.e("UserInfoViewController", "Logout result:" + strResult);
			if (strResult.contains("succeed")) {
				isLogout = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isLogout;
	}

	public void setOnLoginStateChangedListener(
			OnLoginStateChangedListener mOnLoginStateChangedListener) {
		this.mOnLoginStateChangedListener = mOnLoginStateChangedListener;
	}

	/**
	 * Refreshing right after registering shows changes made while stopped, whose broadcasts had no
	 * receiver.
	 */
	public void onStart() {
		mContext.registerReceiver(mRecever, new IntentFilter(
				UserInfo.ACTION_LOGIN_STATE_CHANGED));
		updateView();
	}

	public void onStop() {
		// Each onStart() needs a matching onStop(). Unregistering a receiver that was never
		// registered makes Android throw IllegalArgumentException.
		mContext.unregisterReceiver(mRecever);
	}
}
