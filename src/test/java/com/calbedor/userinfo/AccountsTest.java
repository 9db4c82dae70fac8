/*
 * Runs registration, login and logout against the test server's forum, checking both the screens
 * and the session the forum keeps. Screens are built by Robolectric. The captcha and the register
 * screen's preloaded data are read from private fields by reflection, and buttons are found by
 * their label. Login starts registration for a result that is fed back by hand, so the login
 * screen must exist before registration begins. Names are taken from the clock so that runs
 * against the same forum do not collide.
 */
package com.calbedor.userinfo;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.mobile.R;

import java.lang.reflect.Field;
import java.util.Date;

import net.endlessstudio.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Forum;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Runs before every test.
	 */
	@Before
	public void startServer() {
		server();
	}

	/** Register a new user, log in with it (the user view fills; the session reloads unexpired), log out (the view clears, the session ends). */
	@Test
	public void registerLoginAndLogout() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout is looked up by name at run time.
		View view = View.inflate(host, host.getResources().getIdentifier("userinfo", "layout", host.getPackageName()), null);
		UserInfoViewController controller = new UserInfoViewController(host, view, true);
		// Before any login the user view shows only its login button; the onStop at the end pairs
		// with this call.
		controller.onStart();
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.nick).getVisibility());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户登录", text(login.findViewById(R.id.topbar_title)));
		click(login, "注册新用户");
		// The request's intent both builds the register screen and is later handed back with the
		// result.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
		assertEquals("用户注册", text(reg.findViewById(R.id.topbar_title)));
		// Keeps the clock's last eight digits; 1400000012345 ms gives "u12345".
		String name = "u" + System.currentTimeMillis() % 100000000;
		// The form needs this data from the forum before it can be submitted.
		waitFor(() -> field(reg, "preRegisterInfo") != null);
		fill(reg, name, "secret1", "secret1", name + "@mail.example", code(reg));
		click(reg, "注册");
		// The screen finishes only on success.
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		set(login, "mCheckCode", null);
		// Delivers the register screen's result, which fills in the login name.
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(name, text(login.findViewById(R.id.user_name)));
		((TextView) login.findViewById(R.id.yzmtext)).setText(code(login));
		click(login, "登录");
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Lets the user view's update, posted at login, run before its views are read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(name, text(view.findViewById(R.id.nick)));
		assertEquals(View.VISIBLE, view.findViewById(R.id.nick).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.btn_login).getVisibility());
		// The first cookie's value is the forum session id; the forum's record of that session
		// must match the name and uid kept on the device.
		String sid = UserInfo.getCookie().get(0).getValue();
		assertEquals(name, Forum.user(sid).name);
		assertEquals(UserInfo.getUid(), Forum.user(sid).uid);
		// Reloads the saved state, whose cookie must still be valid now.
		UserInfo.load(login);
		assertFalse(UserInfo.getCookie().get(0).isExpired(new Date()));
		assertTrue(UserInfo.getImg().endsWith("_avatar_small.jpg"));
		// The avatar address must be reachable on the server.
		assertEquals(200, Util.doGet(UserInfo.getImg(), null).code);

		view.performClick();
		// Item 0 of the dialog that the user view opens is the logout.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> !UserInfo.hasLogin());
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.nick).getVisibility());
		// The forum has dropped the session.
		assertNull(Forum.user(sid));
		controller.onStop();
	}

	/** A Chinese user name and an e-mail with "+" reach the forum's checks as typed, and the user is registered. */
	@Test
	public void registersAChineseNameAndAnEmailWithPlus() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Clock digits keep the name unused, as in the first test.
		String n = String.valueOf(System.currentTimeMillis() % 100000000);
		waitFor(() -> field(reg, "preRegisterInfo") != null);
		fill(reg, "李华" + n, "secret1", "secret1", "li+" + n + "@yc.example", code(reg));
		click(reg, "注册");
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The name passes back to the login screen exactly as typed.
		assertEquals("李华" + n, shadowOf(reg).getResultIntent().getStringExtra(RegisterActivity.EXTRA_USER_NAME));
	}

	/** The device refuses empty fields, short or unequal passwords, a bad e-mail and a wrong captcha. */
	@Test
	public void deviceSideChecks() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// wrong is "1000", or "1001" when the code is "1000", so it never equals the shown code.
		String code = code(reg), wrong = code.equals("1000") ? "1001" : "1000";
		// Each case is the five form fields and then the message; each case breaks one rule and
		// keeps the other fields valid.
		String[][] cases = { { "", "secret1", "secret1", "a@b.example", code, "请输入用户名" },
				{ "bob", "", "", "a@b.example", code, "请输入密码" },
				{ "bob", "secret1", "secret2", "a@b.example", code, "两次输入密码不一致" },
				{ "bob", "abc", "abc", "a@b.example", code, "密码最小长度为6位字符" },
				{ "bob", "secret1", "secret1", "", code, "请输入邮箱" },
				{ "bob", "secret1", "secret1", "a@b", code, "邮箱地址错误" },
				{ "bob", "secret1", "secret1", "a@b.example", wrong, "验证码错误" } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3], c[4]);
			click(reg, "注册");
			// There is no wait here: these messages are shown during the click, before anything is
			// sent.
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With every field empty, the name is checked first.
		click(login, "登录");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.user_name)).setText("admin");
		((TextView) login.findViewById(R.id.password)).setText("admin888");
		((TextView) login.findViewById(R.id.yzmtext)).setText(code(login).equals("1000") ? "1001" : "1000");
		click(login, "登录");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The refused login leaves no session.
		assertFalse(UserInfo.hasLogin());
	}

	/** The forum refuses a taken name (register) and a wrong password (login), and shows its own message. */
	@Test
	public void forumRefusals() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitFor(() -> field(reg, "preRegisterInfo") != null);
		// All device checks pass here, so the refusal can only come from the forum's answer.
		fill(reg, "Admin", "secret1", "secret1", "new@mail.example", code(reg));
		click(reg, "注册");
		// The forum's message arrives asynchronously, so the test waits for the toast.
		waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.user_name)).setText("admin");
		((TextView) login.findViewById(R.id.password)).setText("wrong-pw");
		((TextView) login.findViewById(R.id.yzmtext)).setText(code(login));
		click(login, "登录");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login keeps the screen open.
		assertFalse(login.isFinishing());
		assertFalse(UserInfo.hasLogin());
	}

	private static void fill(RegisterActivity reg, String... values) {
		// Values go in this order: name, password, repeated password, e-mail, captcha; exactly
		// five are needed.
		int[] ids = { R.id.username, R.id.pwd, R.id.pwdsure, R.id.mail, R.id.yzmtext };
		for (int i = 0; i < ids.length; i++) ((TextView) reg.findViewById(ids[i])).setText(values[i]);
	}

	/** The captcha the screen shows, once loaded. */
	private static String code(Activity a) {
		// The screen loads its captcha after it starts, so the field is polled until it is set.
		waitFor(() -> field(a, "mCheckCode") != null);
		return (String) field(a, "mCheckCode");
	}

	private static void click(Activity a, String label) {
		// Throws a NullPointerException when no clickable view carries the label.
		View b = find(a.getWindow().getDecorView(), label);
		b.performClick();
	}

	private static View find(View v, String label) {
		// Requires a click listener, so a title with the same text as a button is skipped; the
		// search is depth-first and the first match wins.
		if (v instanceof TextView && label.equals(text(v)) && v.hasOnClickListeners()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not at its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Reflection errors become test failures.
			throw new AssertionError(e);
		}
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Unlike field, this lets reflection errors reach the test as checked exceptions.
		f.set(o, value);
	}
}
