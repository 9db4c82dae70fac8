/*
 * Holds the signed-in user's profile, session tokens and cookies in static fields shared by the
 * whole process, and persists them to a private SharedPreferences file. load() fills the fields
 * from storage and save() writes them back. Setters change memory only, so a change is lost unless
 * save() follows. setHasLogin() records whether the login flag flipped, and save() turns that into
 * one ACTION_LOGIN_STATE_CHANGED broadcast. Cookies are stored as a JSON array of per-cookie
 * objects, built by toJsonObject() and read back by toCookie().
 */
package com.calbedor.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public static final String DATA_NAME = "UserInfo";
	public static final String KEY_HAS_LOGIN = "has_login";
	public static final String KEY_NICK = "nick";
	public static final String KEY_IMG = "img";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_LOGIN_INFO = "login_info";
	public static final String KEY_COOKIE = "cookie";

	/**
	 * Sent by save() after the login flag flips; UserInfoViewController listens for it to redraw.
	 */
	public static final String ACTION_LOGIN_STATE_CHANGED = "com.calbedor.yinchuannews.action.login_state_changed";

	private static boolean hasLogin;
	private static String nick;
	private static String img;
	private static String email;
	private static String uid;
	private static String formHash;
	private static String hash;
	/**
	 * The list object is never reassigned: setCookie() replaces its contents in place, so a list
	 * obtained from getCookie() stays current.
	 */
	private static List<Cookie> cookie = new ArrayList<Cookie>();
	private static boolean loginStateChanged = false;

	public static void setNick(String nick) {
		UserInfo.nick = nick;
	}

	public static void setEmail(String email) {
		UserInfo.email = email;
	}

	public static String getNick() {
		return nick;
	}

	public static String getEmail() {
		return email;
	}

	public static boolean hasLogin() {
		return hasLogin;
	}

	public static void setHasLogin(boolean hasLogin) {
		// The flag reflects only the latest call. Starting from true, setHasLogin(false) sets it,
		// but a second setHasLogin(false) before save() clears it again, so no broadcast is sent.
		// load() also comes through here, so a stored value that differs from memory marks a
		// change that the next save() broadcasts.
		loginStateChanged = UserInfo.hasLogin != hasLogin;
		UserInfo.hasLogin = hasLogin;
	}

	public static String getImg() {
		return img;
	}

	public static void setImg(String img) {
		UserInfo.img = img;
	}

	public static String getUid() {
		return uid;
	}

	public static void setUid(String uid) {
		UserInfo.uid = uid;
	}

	public static String getFormHash() {
		return formHash;
	}

	public static void setFormHash(String formHash) {
		UserInfo.formHash = formHash;
	}

	public static String getHash() {
		return hash;
	}

	public static void setHash(String hash) {
		UserInfo.hash = hash;
	}

	public static void logout(Context context) {
		setHasLogin(false);
		setEmail(null);
		setNick(null);
		setUid(null);
		setFormHash(null);
		setHash(null);
		setCookie(null);

		// When the user was logged in, setHasLogin(false) marked a change, so this save() also
		// sends the broadcast.
		save(context);
	}

	public static void save(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DATA_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_HAS_LOGIN, hasLogin());
		// When logged out, only the flag is written. Older profile keys stay in the file, but
		// load() skips them while the flag is false.
		if (hasLogin()) {
			editor.putString(KEY_IMG, getImg());
			editor.putString(KEY_NICK, getNick());
			editor.putString(KEY_EMAIL, getEmail());
			// stored as "uid|formHash|hash"
			editor.putString(KEY_LOGIN_INFO,
					String.format("%s|%s|%s", getUid(), getFormHash(), getHash()));
			editor.putString(KEY_COOKIE, saveCookie());
		}
		// commit() writes synchronously, so the stored values are on disk before the broadcast
		// below goes out.
		editor.commit();

		if (loginStateChanged) {
			context.sendBroadcast(new Intent(ACTION_LOGIN_STATE_CHANGED));
			// Clearing the flag makes a repeated save() with no new flip send nothing.
			loginStateChanged = false;
		}
	}

	public static void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DATA_NAME,
				Context.MODE_PRIVATE);
		setHasLogin(sp.getBoolean(KEY_HAS_LOGIN, false));
		if (hasLogin()) {
			setImg(sp.getString(KEY_IMG, null));
			setNick(sp.getString(KEY_NICK, null));
			setEmail(sp.getString(KEY_EMAIL, null));
			String loginInfo = sp.getString(KEY_LOGIN_INFO, null);
			if (loginInfo != null) {
				// Example: "42|ab|cd" splits into three parts and sets all three tokens. A null
				// token is written by String.format as the text "null". "42|ab|" yields only two
				// parts, because split drops trailing empty strings, so none of the tokens is set.
				String[] info = loginInfo.split("\\|");
				if (info.length == 3) {
					setUid(info[0]);
					setFormHash(info[1]);
					setHash(info[2]);
				}
			}

			// A missing cookie key falls back to an empty array, which empties the in-memory
			// cookie list.
			loadCookie(sp.getString(KEY_COOKIE, "[]"));
		}
	}

	public static void setCookie(List<Cookie> cookie) {
		// Passing the list returned by getCookie() empties it, because clear() runs before
		// addAll(); null just leaves the list empty.
		UserInfo.cookie.clear();

		if (cookie != null) {
			UserInfo.cookie.addAll(cookie);
		}
	}

	public static List<Cookie> getCookie() {
		return UserInfo.cookie;
	}

	private static String saveCookie() {
		JSONArray array = new JSONArray();
		for (Cookie c : UserInfo.cookie) {
			array.put(toJsonObject(c));
		}
		return array.toString();
	}

	/**
	 * Parses into a temporary list and calls setCookie() only after every element has parsed, so a
	 * malformed string leaves the current cookies untouched.
	 */
	private static void loadCookie(String json) {
		try {
			ArrayList<Cookie> cookie = new ArrayList<Cookie>();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); ++i) {
				JSONObject obj = array.getJSONObject(i);
				cookie.add(toCookie(obj));
			}
			setCookie(cookie);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static final String KEY_COOKIE_NAME = "name";
	public static final String KEY_COOKIE_COMMENT = "comment";
	public static final String KEY_COOKIE_COMMENT_URL = "comment_url";
	public static final String KEY_COOKIE_DOMAIN = "domain";
	public static final String KEY_COOKIE_EXPIRY_DATE = "expiry_date";
	public static final String KEY_COOKIE_PATH = "path";
	public static final String KEY_COOKIE_PORTS = "ports";
	public static final String KEY_COOKIE_VALUE = "value";
	public static final String KEY_COOKIE_VERSION = "version";

	/**
	 * Any JSONException is printed, and the object filled so far is still returned.
	 */
	private static JSONObject toJsonObject(Cookie c) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_COOKIE_NAME, c.getName());
			obj.put(KEY_COOKIE_COMMENT, c.getComment());
			obj.put(KEY_COOKIE_COMMENT_URL, c.getCommentURL());
			obj.put(KEY_COOKIE_DOMAIN, c.getDomain());
			// Expiry and ports are written only when present. toCookie() leaves a missing expiry
			// unset, so a session cookie stays one.
			if (c.getExpiryDate() != null) {
				obj.put(KEY_COOKIE_EXPIRY_DATE, c.getExpiryDate().getTime());
			}
			obj.put(KEY_COOKIE_PATH, c.getPath());
			if (c.getPorts() != null) {
				JSONArray portArray = new JSONArray();
				for (int port : c.getPorts()) {
					portArray.put(port);
				}
				obj.put(KEY_COOKIE_PORTS, portArray);
			}
			obj.put(KEY_COOKIE_VALUE, c.getValue());
			obj.put(KEY_COOKIE_VERSION, c.getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static Cookie toCookie(JSONObject obj) {
		JSONObjectHelper helper = new JSONObjectHelper(obj);
		BasicClientCookie cookie = new BasicClientCookie(
				helper.getString(KEY_COOKIE_NAME, ""),
				helper.getString(KEY_COOKIE_VALUE, ""));
		cookie.setComment(helper.getString(KEY_COOKIE_COMMENT, null));
		cookie.setDomain(helper.getString(KEY_COOKIE_DOMAIN, null));
		// has() is checked first, so a missing expiry leaves the cookie with no expiry rather than
		// a Date at epoch 0.
		if (obj.has(KEY_COOKIE_EXPIRY_DATE)) {
			cookie.setExpiryDate(new Date(helper.getLong(KEY_COOKIE_EXPIRY_DATE, 0L)));
		}
		cookie.setPath(helper.getString(KEY_COOKIE_PATH, null));
		cookie.setVersion(helper.getInt(KEY_COOKIE_VERSION, 0));

		return cookie;
	}

	private static String getSavedCookie() {
		return null;
	}

}
