/*
 * Lets the user type feedback and send it from the top bar's right icon. Blank input only prompts
 * and refocuses the editor. Otherwise a progress dialog shows while an anonymous SendFeedbackTask
 * sends the text. That subclass's onSuccess and onError toast the result and dismiss the dialog,
 * and success also closes the screen.
 */
package com.calbedor.feedback;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

import java.util.List;

public class FeedBackActivity extends TRSFragmentActivity {
	private EditText mEditText;
	private TopBar mTopBar;
	private ProgressDialog mDlg;

	/**
	 * Maximum number of characters of the feedback that are used as its subject.
	 */
	public static final int TITLE_LENGTH = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mEditText = (EditText) findViewById(R.id.edit);
		mTopBar = (TopBar) findViewById(R.id.topbar);
		mTopBar.setTitleText("意见反馈");
		mTopBar.setRightIcon(R.drawable.icon_ok_feedback);
		mTopBar.setOnRightIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString();
				if (content.trim().length() == 0) {
					Toast.makeText(FeedBackActivity.this, "请输入反馈信息",
							Toast.LENGTH_SHORT).show();
					mEditText.requestFocus();
				} else {
					mDlg = new ProgressDialog(FeedBackActivity.this);
					mDlg.setMessage("发送中...");
					mDlg.show();
					SendFeedbackTask task = new SendFeedbackTask(
							FeedBackActivity.this) {
						public void onSuccess() {
							super.onSuccess();
							Toast.makeText(FeedBackActivity.this, "发送成功",
									Toast.LENGTH_LONG).show();
							mDlg.dismiss();
							finish();
						}

						public void onError(Throwable t) {
							super.onError(t);
							Toast.makeText(FeedBackActivity.this, "发送失败",
									Toast.LENGTH_LONG).show();
							mDlg.dismiss();
						}
					};
					// An 11-character message such as hello world gives the subject hello; a
					// message of five characters or fewer is used whole.
					String subject = content.length() > TITLE_LENGTH ? content
							.substring(0, TITLE_LENGTH) : content;
					task.setContent(subject, content, null);
					// The content already travels through setContent above, so the task gets an
					// empty parameter array.
					task.execute(new List[0]);
				}
			}
		});
	}

	@Override
	public void onBtnBackClick(View view) {
		finish();
	}
}
