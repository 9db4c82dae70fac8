/*
 * Extends the message-submission task to post feedback. When no user is logged in, doInBackground
 * first fetches the login endpoint and copies its hash, form hash and cookies into the parent
 * task. It then defers to the parent's doInBackground.
 */
package com.calbedor.feedback;

import android.content.Context;

import com.calbedor.userinfo.UserInfo;
import com.calbedor.yinchuannews.submitmessage.tasks.SubmitMessageTask;

import java.util.List;

import net.endlessstudio.util.Util;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class SendFeedbackTask extends SubmitMessageTask {

	public SendFeedbackTask(Context context) {
		super(context);
	}

	@Override
	public void setContent(String subject, String content,
			List<String> pictures) {
		super.setContent(subject, content, pictures);
	}

	@Override
	protected Boolean doInBackground(List<String>... params) {
		try {
			// A logged-in user skips this step and goes straight to the parent's submission.
			if (!UserInfo.hasLogin()) {
				String loginUrl = "http://bbs.example/api/mobile/index.php?module=login";
				Util.HttpResult result = Util.doGet(loginUrl, null);
				String response = result.getResponseString("utf-8");
				JSONObject jsonObject = new JSONObject(response);
				jsonObject = jsonObject.getJSONObject("Variables");
				String hash = jsonObject.getString("hash");
				String formHash = jsonObject.getString("formhash");

				List<Cookie> cookie = result.cookie;
				setHash(hash);
				setFormHash(formHash);
				setCookie(cookie);
			}
			return super.doInBackground(params);
		} catch (Exception e) {
			setT(e);
			return false;
		}
	}

	@Override
	public String getRequestUrl() {
		return "http://bbs.example/api/mobile/index"
				+ ".php?"+"module=newthread&fid=49&topicsubmit=yes";
	}

}
