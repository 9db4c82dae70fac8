/*
 * Registration screen. On create it starts a PreRegisterTask whose result is kept for the later
 * submit, and it fetches a check code the same way the login screen does: element 0 of the "data"
 * array is the expected code and element 1 the image, refetched when the image is tapped.
 * submitBtn validates the trimmed fields locally, then runs a RegisterTask behind a cancellable
 * progress dialog. On success it returns the user name and password to the caller as result
 * extras; on failure it maps the exception type to a message and a field to focus.
 */
package com.calbedor.userinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.userinfo.tasks.PreRegisterTask;
import com.calbedor.userinfo.tasks.RegisterTask;
import com.calbedor.userinfo.types.PreRegisterInfo;
import com.calbedor.util.ImageDownloader;
import com.calbedor.util.RegularExpression;
import com.calbedor.util.StringUtil;
import com.calbedor.view.TopBar;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.io.IOException;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends TRSFragmentActivity
{

	/**
	 * Keys read by LoginActivity.onActivityResult to refill its login form.
	 */
	public static final String EXTRA_USER_NAME = "user_name";
	public static final String EXTRA_PASSWORD = "password";
	
	
	private ProgressDialog mDlg;
	private TopBar mTopView;
	private Context mContext = this;
	private EditText mUserName, mPwd, mPwdSure, mMail, mYzmText;
	private ImageView mYzm;
	private String mCheckCode;
	private String mYzmUrl;
	/**
	 * Null until PreRegisterTask succeeds; a submit before then passes null to RegisterTask.
	 */
	private PreRegisterInfo preRegisterInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mTopView = (TopBar) findViewById(R.id.topbar);
		mTopView.setTitleText("用户注册");
		mTopView.setOnLeftIconClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// initView must run first so that mYzm is set before the listener is attached to it.
		initView();
		mYzm.setOnClickListener(listener);
		PreRegisterTask preTask = new PreRegisterTask(){
			
			@Override
			public void onSuccess(PreRegisterInfo info)
			{
				preRegisterInfo = info;
			}
			@Override
			public void onError(Throwable t)
			{
				super.onError(t);
			}
		};
		preTask.execute();
		loadCheckCode();
	}

	/**
	 * Set by the field initializer, so it exists before onCreate attaches it to the code image.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			loadCheckCode();

		}
	};

	private void loadCheckCode()
	{

		RemoteDataService rs = new RemoteDataService(this);
		rs.loadJSON("http://forum.example/apicode/getcode.php",
				new BaseDataAsynCallback()
				{

					@Override
					public void onDataChanged()
					{
						super.onDataChanged();
					}

					@Override
					public void onDataLoad(String result)
					{
						Log.e("RegisterActivity", "check code result:"
								+ result);
						try
						{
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
							Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(String url)
					{
						Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initView()
	{
		mUserName = (EditText) findViewById(R.id.username);
		mPwd = (EditText) findViewById(R.id.pwd);
		mPwdSure = (EditText) findViewById(R.id.pwdsure);
		mMail = (EditText) findViewById(R.id.mail);
		mYzmText = (EditText) findViewById(R.id.yzmtext);
		mYzm = (ImageView) findViewById(R.id.yzm);
	}

	/**
	 * 提交用户信息
	 */
	public void submitBtn(View view)
	{
		// Trimming means input made only of spaces counts as empty.
		final String username = mUserName.getText().toString().trim();
		final String pwd = mPwd.getText().toString().trim();
		String pwdSure = mPwdSure.getText().toString().trim();
		final String mail = mMail.getText().toString().trim();
		final String yzm = mYzmText.getText().toString().trim();
		//非空验证
		if (username == null || username.length() == 0)
		{

			Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG).show();
			mUserName.requestFocus();
			return;
		}
		if (pwd == null || pwd.length() == 0)
		{
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
			mPwd.requestFocus();
			return;
		}
		if (pwdSure == null || pwdSure.length() == 0)
		{
			Toast.makeText(mContext, "请输入确认密码", Toast.LENGTH_LONG).show();
			mPwdSure.requestFocus();
			return;
		}
		//密码一致性验证
		if (!pwd.equals(pwdSure))
		{
			Toast.makeText(mContext, "两次输入密码不一致", Toast.LENGTH_LONG).show();
			mPwdSure.requestFocus();
			return;
		}
		//密码长度验证
		if (pwd.length() < 6)
		{
			Toast.makeText(mContext, "密码最小长度为6位字符", Toast.LENGTH_LONG).show();
			mPwd.requestFocus();
			return;
		}
		//邮箱非空验证
		if (mail == null || mail.length() == 0)
		{

			Toast.makeText(mContext, "请输入邮箱", Toast.LENGTH_LONG).show();
			mMail.requestFocus();
			return;
		}
		// 邮箱合法性验证
		if (!RegularExpression.isRightEmail(mail))
		{
			Toast.makeText(mContext, "邮箱地址错误", Toast.LENGTH_LONG).show();
			mMail.requestFocus();
			return;
		}
		//验证码非空验证
		if (yzm == null || yzm.length() == 0)
		{
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_LONG).show();
			mYzmText.requestFocus();
			return;
		}
		//验证码验证
		if (!yzm.equals(mCheckCode))
		{
			Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
			mYzmText.requestFocus();
			return;
		}

		final RegisterTask task = new RegisterTask(this, preRegisterInfo, username, mail, pwd, yzm)
		{
			@Override
			public void onSuccess(String userName, String password)
			{
				// Each callback dismisses mDlg first; it is the dialog created below just before
				// execute.
				mDlg.dismiss();
				// The superclass hook runs before the result intent is built.
				super.onSuccess(userName, password);
				Toast.makeText(RegisterActivity.this, "注册成功",
						Toast.LENGTH_LONG).show();
				Intent data = new Intent();
				data.putExtra(EXTRA_USER_NAME, userName);
				data.putExtra(EXTRA_PASSWORD, password);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onError(Throwable t)
			{
				mDlg.dismiss();
				super.onError(t);
				String message = "注册失败";
				if (t != null)
				{
					// Each specific failure uses the exception message when it is non-empty, or a
					// default otherwise, and focuses the related field. An IOException shows a
					// network message, and any other type keeps the generic text.
					if (t instanceof InvalidUserNameException)
					{
						message = t.getMessage();
						if (StringUtil.isEmpty(message))
							message = "无效用户名, 请重新输入";
						mUserName.requestFocus();
					} else if (t instanceof InvalidEmailException)
					{
						message = t.getMessage();
						if (StringUtil.isEmpty(message))
							message = "无效用邮箱, 请重新输入";
						mMail.requestFocus();
					} else if (t instanceof InvalidSecCodeException)
					{
						message = t.getMessage();
						if (StringUtil.isEmpty(message))
							message = "无效验证码, 请重新输入";
						mYzmText.requestFocus();
					} else if (t instanceof RegisterFailedException)
					{
						message = t.getMessage();
						if (StringUtil.isEmpty(message))
							message = "注册失败";
						mYzmText.requestFocus();
					} else if (t instanceof IOException)
					{
						message = "网络不给力";
					}
				}
				// The message may hold HTML tags, which htmlRemoveTag strips before display.
				Toast.makeText(RegisterActivity.this, Util.htmlRemoveTag(message), Toast.LENGTH_LONG)
						.show();
			}
			@Override
			protected void onCancelled()
			{
				mDlg.dismiss();
				super.onCancelled();
			}
		};
		// Any dialog left from an earlier submit is dismissed before a new one replaces it.
		if (mDlg != null)
		{
			mDlg.dismiss();
			mDlg = null;
		}
		mDlg = new ProgressDialog(RegisterActivity.this);
		mDlg.setMessage("注册中...");
		mDlg.setCanceledOnTouchOutside(false);
		// Touches outside do not cancel the dialog, but cancelling it another way, such as with
		// back, cancels the task, whose onCancelled then dismisses the dialog.
		mDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				task.cancel(true);
			}
		});
		mDlg.show();
		task.execute();
	}
}
