/*
 * Loads the forum's registration form in the background and fills a PreRegisterInfo from the JSON
 * under "data": the formhash, the cookies the server set, and the name fields of the username,
 * password, email and seccode sections. Any failure is kept in t and the task returns null. On the
 * main thread, onPostExecute then calls onSuccess with the info or onError with that Throwable;
 * both are meant to be overridden.
 */
package com.calbedor.userinfo.tasks;

import com.calbedor.userinfo.types.PreRegisterInfo;
import com.calbedor.util.AsyncTask;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the forum's registration form: formhash, the field names, the check URLs, the seccode hash
 * and the session cookies that the registration must send back.
 */
public class PreRegisterTask extends AsyncTask<Object, Object, PreRegisterInfo> {
	private static final String URL = "http://bbs.news.example/member.php?mod=register&inajax=yes&ajaxdata=json&apptrs=yes";
	private Throwable t;

	@Override
	protected PreRegisterInfo doInBackground(Object... params) {
		try {
			Util.HttpResult result = Util.doGet(URL, null);
			JSONObject data = new JSONObject(result.getResponseString("utf-8")).getJSONObject("data");
			PreRegisterInfo info = new PreRegisterInfo();
			info.formhash = data.getString("formhash");
			info.cookie = result.cookie;
			// Each of the four sections must be present, because read uses getJSONObject; one
			// missing section fails the whole load.
			read(data, "username", info.username);
			read(data, "password", info.password);
			read(data, "email", info.email);
			read(data, "seccode", info.seccode);
			return info;
		} catch (Exception e) {
			t = e;
			return null;
		}
	}

	private static void read(JSONObject data, String key, PreRegisterInfo.Field field) throws JSONException {
		JSONObject obj = data.getJSONObject(key);
		field.name = obj.optString("name", null);
		field.name1 = obj.optString("name1", null);
		field.checkAbsUrl = obj.optString("checkAbsUrl", null);
		field.seccodehash = obj.optString("seccodehash", null);
	}

	@Override
	protected void onPostExecute(PreRegisterInfo info) {
		super.onPostExecute(info);
		if (info != null)
			onSuccess(info);
		else
			onError(t);
	}

	public void onSuccess(PreRegisterInfo info) {
	}

	public void onError(Throwable t) {
	}
}
