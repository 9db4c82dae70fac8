/*
 * Posts the user name, password and check code as a URL-encoded form to the forum login endpoint
 * in doInBackground, then parses the JSON reply. A "login_succeed" status stores the uid, hashes,
 * cookies and a derived avatar URL in UserInfo and saves it. Any other status throws
 * LoginFailedException carrying the server's message. Every exception inside the try is kept in t,
 * and onPostExecute routes to onSuccess or onError(t), which callers override.
 */
package com.calbedor.userinfo;

import android.content.Context;
import android.util.Log;

import com.calbedor.util.AsyncTask;

import java.util.HashMap;
import java.util.List;

import net.endlessstudio.util.Util;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Object, Boolean>
{

	private String userName;
	private String password;
	private String seccode;
	private Throwable t;
	private Context context;

	public LoginTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		// params must hold at least three values in this order. With fewer,
		// ArrayIndexOutOfBoundsException is thrown before the try and is not caught here.
		userName = params[0];
		password = params[1];
		seccode = params[2];
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("loginsubmit", "yes");
		form.put("username", userName);
		form.put("password", password);
		form.put("checkcode", seccode);
		boolean success = true;
		try{
			Util.HttpResult result = Util.doUrlEncodedFormPost("http://forum.example/api/mobile/index.php?module=login", form);
			String response = result.getResponseString("utf-8");
			// Parsing and saving happen inside the try, so a malformed reply or a refused login
			// becomes a false result rather than a crash.
			parseResponse(response, result.cookie);
		}
		catch(Exception e){
			success = false;
			t = e;
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean aBoolean)
	{
		super.onPostExecute(aBoolean);
		// A null result counts as failure.
		if(aBoolean != null && aBoolean)
			onSuccess();
		else
			onError(t);
	}

	private void parseResponse(String response, List<Cookie> cookieList) throws JSONException, LoginFailedException
	{
		JSONObject obj = new JSONObject(response);
		JSONObject message = obj.getJSONObject("Message");
		String status = message.getString("messageval");
		// The full response carries session hashes, so only the status is logged
		Log.e("LoginTask", "response status:" + status);
		if(!"login_succeed".equals(status))
		{
			// The server's message string becomes the exception message, which LoginActivity shows
			// in its toast.
			throw new LoginFailedException(message.getString("messagestr"));
		}
		JSONObject variables = obj.getJSONObject("Variables");
		String uid = variables.getString("member_uid");
		String formhash = variables.getString("formhash");
		String hash = variables.getString("hash");
		// The nick comes from the typed name, not from the response.
		UserInfo.setNick(userName);
		UserInfo.setEmail(null);
		UserInfo.setFormHash(formhash);
		UserInfo.setHash(hash);
		UserInfo.setUid(uid);
		UserInfo.setHasLogin(true);
		UserInfo.setImg(formatAvatarUrl(uid));
		UserInfo.setCookie(cookieList);
		UserInfo.save(context);
	}
	
	// Pads the uid to six digits and splits it into the avatar directory path
	private String formatAvatarUrl(String uid){
		String fUid = uid;
		int strLen = uid.length();
		while(strLen < 6){
			fUid = "0" + fUid;
			strLen = fUid.length();
		}
		String reg = "(\\d{2})(\\d{2})(\\d{2})";
		// For example, uid "1234" pads to "001234" and becomes "00/12/34". A uid longer than six
		// digits is not padded and only its first six-digit run is split, so "1234567" gives
		// "12/34/567".
		fUid = fUid.replaceAll(reg, "$1/$2/$3");
		return String.format("http://forum.example/uc_server/data/avatar/000/%s_avatar_small.jpg", fUid);
	}

	public static class LoginFailedException extends Exception{

		public LoginFailedException()
		{
			super();
		}

		public LoginFailedException(String detailMessage)
		{
			super(detailMessage);
		}

		public LoginFailedException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}

		public LoginFailedException(Throwable throwable)
		{
			super(throwable);
		}
		
	}
	
	/**
	 * Empty by default so subclasses can react; onSuccess is reached only after UserInfo.save has
	 * run.
	 */
	public void onSuccess(){
		
	}
	
	public void onError(Throwable t){
		
	}
}
