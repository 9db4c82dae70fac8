/*
 * Login screen that fetches a check code before the user can sign in. loadCheckCode asks the
 * server for a pair of values: it keeps the first as the expected code and loads the second as the
 * code image, and tapping the image fetches a new pair. onBtnLoginClick reads the three fields,
 * and doLogin checks them locally before running a LoginTask whose callbacks hide the loading view
 * and either finish the activity or show the error text. The register button starts
 * RegisterActivity for a result, and a successful registration refills the form and fetches a
 * fresh code.
 */
package com.calbedor.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.util.ImageDownloader;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TRSFragmentActivity
{

	private TextView mUserName;
	private TextView mPassword;
	private EditText mYzmText;
	private ImageView mYzm;
	private String mYzmUrl;
	/**
	 * Expected code from the last successful fetch. It stays null until one arrives, so every
	 * typed code is rejected as wrong before then.
	 */
	private String mCheckCode;
	private View mLoadingView;
	
	/**
	 * Request code that onActivityResult matches to pick out the registration result.
	 */
	public static final int REQUEST_REGISTER = 4001;

	public static void show(Context context)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mUserName = (TextView) findViewById(R.id.user_name);
		mPassword = (TextView) findViewById(R.id.password);
		mLoadingView = findViewById(R.id.loading_view);
		mYzmText = (EditText) findViewById(R.id.yzmtext);
		mYzm = (ImageView) findViewById(R.id.yzm);
		mYzm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loadCheckCode();
			}
		});
		loadCheckCode();
	}

	private void loadCheckCode()
	{
		RemoteDataService rs = new RemoteDataService(this);
		rs.loadJSON("http://forum.example/apicode/getcode.php",
				new BaseDataAsynCallback()
				{
					@Override
					public void onDataLoad(String result)
					{
						try
						{
							// The reply must hold a "data" array whose element 0 is the code text
							// and element 1 the image URL. A missing key or a short array throws
							// JSONException, which shows the failure toast and leaves any earlier
							// code in mCheckCode.
							JSONObject json = new JSONObject(result);
							JSONArray dataArray = json.getJSONArray("data");
							mCheckCode = dataArray.getString(0);
							mYzmUrl = dataArray.getString(1);
							new ImageDownloader.Builder()
							.setOptionsType(ImageDownloader.OptionsType.SEC_CODE_PIC)
							.build(
									mYzmUrl,
									mYzm).start();
						} catch (JSONException e)
						{
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(String url)
					{
						Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public String getTopBarTitle()
	{
		return "用户登录";
	}

	public void onBtnRegisterClick(View view)
	{
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	public void onBtnLoginClick(View view)
	{
		String userName = mUserName.getText().toString();
		String password = mPassword.getText().toString();
		String seccode = mYzmText.getText().toString();
		doLogin(userName, password, seccode);
	}

	private void doLogin(String userName, String password, String seccode)
	{
		// Checks run in order and stop at the first failure, focusing the field at fault. For
		// example, an empty user name together with an empty password reports only the user name.
		if (userName.length() == 0)
		{
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			mUserName.requestFocus();
			return;
		} else if (password.length() == 0)
		{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			mPassword.requestFocus();
			return;
		} else if (seccode.length() == 0)
		{
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			mYzmText.requestFocus();
			return;
		}
		else if(!seccode.equals(mCheckCode)){
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			mYzmText.requestFocus();
			return;	
		}

		// By the time onSuccess runs, LoginTask has already saved the user info, so finishing here
		// leaves the user logged in.
		LoginTask task = new LoginTask(this){
			@Override
			public void onSuccess()
			{
				super.onSuccess();
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
				finish();
			}
			
			@Override
			public void onError(Throwable t)
			{
				super.onError(t);
				t.printStackTrace();
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
			}
			
			@Override
			protected void onCancelled()
			{
				mLoadingView.setVisibility(View.VISIBLE);
				super.onCancelled();
			}
		};
		// Shown before execute so it covers the whole request; onSuccess and onError hide it
		// again.
		mLoadingView.setVisibility(View.VISIBLE);
		// LoginTask reads this array by position: user name, password, check code.
		task.execute(new String[]{userName, password, seccode});
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Clearing the password on stop means it must be typed again after leaving. When returning
		// from registration, onActivityResult runs after this, so its refill is not undone.
		if(mPassword != null)
			mPassword.setText(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result without both extras shows a prompt to log in instead of filling the form.
		if(requestCode == REQUEST_REGISTER && resultCode == RESULT_OK)
		{
			String userName = null;
			String password = null;
			if(data != null){
				userName = data.getStringExtra(RegisterActivity.EXTRA_USER_NAME);
				password = data.getStringExtra(RegisterActivity.EXTRA_PASSWORD);
			}
			if(userName != null && password != null)
			{
				mUserName.setText(userName);
				mPassword.setText(password);
				// Refetches the code and focuses its field, so the only thing left to type before
				// logging in is the new code.
				loadCheckCode();
				mYzmText.requestFocus();
			}
			else
			{
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
