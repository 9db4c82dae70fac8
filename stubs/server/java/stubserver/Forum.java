// Stands in for the forum's member service (Discuz!-style): captcha codes and their images, the registration form
// and its name/e-mail checks, registration, login, logout and avatars. Users come from data forum/users.txt
// ("uid|name|password|email") plus those registered here; sessions (cookie bbs_sid) live in memory.
// Threads, uploads and the board lists: ForumPosts.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Answers the forum's member requests by path and query and hands any other request to ForumPosts,
 * all under the lock on Forum.class, which also guards the user, session and captcha maps. Captcha
 * codes are random four-digit numbers kept by image id; a check passes when the code equals any
 * code issued so far. Sessions are created by a login view without a known session, a successful
 * login and each register-form request. Registering needs that form session's cookie, formhash and
 * seccodehash and reads the random field names stored there, which it clears on success; new uids
 * count on from the number of users held.
 */
public class Forum implements Service {
	public static final String COOKIE = "bbs_sid";

	public static class User {
		public String uid, name, password, email;
	}

	/** A visitor's session: its hashes, its user once signed in, the register form's field names. */
	public static class Session {
		public final String id = token() + token(), formhash = token(), hash = token();
		public User user;
		String[] fields;
		String seccodehash;
	}

	private static final Random RND = new Random();
	private static final Map<String, User> USERS = new LinkedHashMap<>(); // lower-case name -> user
	private static final Map<String, Session> SESSIONS = new HashMap<>();
	private static final Map<String, String> CAPTCHAS = new HashMap<>(); // image id -> code

	static {
		for (String line : Data.text("forum/users.txt").split("\n")) {
			String[] f = line.trim().split("\\|");
			if (f.length == 4) add(f[0], f[1], f[2], f[3]);
		}
	}

	/** The session of a cookie value, or null. */
	public static synchronized Session session(String sid) {
		return sid == null ? null : SESSIONS.get(sid);
	}

	/** The user signed in with a session cookie value, or null. */
	public static synchronized User user(String sid) {
		Session s = session(sid);
		return s == null ? null : s.user;
	}

	/** A new session, sent to the client as cookie bbs_sid. */
	public static synchronized Session newSession(Exchange ex) {
		Session s = new Session();
		SESSIONS.put(s.id, s);
		ex.setCookie(COOKIE, s.id);
		return s;
	}

	public void handle(Exchange ex) throws IOException {
		synchronized (Forum.class) {
			String p = ex.path(), mod = String.valueOf(ex.query("mod")), action = ex.query("action");
			if (p.equals("/apicode/getcode.php")) {
				String id = token(), code = String.valueOf(1000 + RND.nextInt(9000));
				CAPTCHAS.put(id, code);
				json(ex, "{\"data\":[" + q(code) + "," + q("http://forum.example/apicode/img.php?id=" + id) + "]}");
			} else if (p.equals("/apicode/img.php") && CAPTCHAS.containsKey(ex.query("id"))) {
				png(ex, CAPTCHAS.get(ex.query("id")));
			} else if (p.startsWith("/uc_server/data/avatar/") && byUid(p.replaceAll("\\D", "")) != null) {
				png(ex, byUid(p.replaceAll("\\D", "")).uid);
			} else if (p.equals("/api/mobile/index.php") && "login".equals(ex.query("module"))) {
				if ("logout".equals(action)) logout(ex);
				else login(ex);
			} else if (p.equals("/member.php") && mod.equals("register")) {
				if ("yes".equals(ex.form("regsubmit"))) register(ex);
				else registerForm(ex);
			} else if (p.equals("/forum.php") && mod.equals("ajax")) {
				String e = "checkusername".equals(action) ? nameError(ex.query("username"))
						: "checkemail".equals(action) ? emailError(ex.query("email")) : "invalid";
				json(ex, "{\"message\":" + q(e == null ? "succeed" : e) + "}");
			} else if (p.equals("/misc.php") && mod.equals("seccode")) {
				ex.sendText("text/plain", CAPTCHAS.containsValue(ex.query("secverify")) ? "[valid]" : "[invalid]");
			} else if (!ForumPosts.handle(ex)) {
				ex.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void login(Exchange ex) throws IOException {
		Session s;
		if (!"yes".equals(ex.form("loginsubmit"))) {
			s = session(ex.cookie(COOKIE));
			if (s == null) s = newSession(ex);
		} else {
			User u = USERS.get(lower(ex.form("username")));
			if (!CAPTCHAS.containsValue(ex.form("checkcode"))) {
				message(ex, "login_seccode_invalid", "验证码错误");
				return;
			}
			if (u == null || !u.password.equals(ex.form("password"))) {
				message(ex, "login_invalid", "用户名或密码错误");
				return;
			}
			s = newSession(ex);
			s.user = u;
		}
		String uid = s.user == null ? "0" : s.user.uid, name = s.user == null ? "" : s.user.name;
		json(ex, "{\"Message\":{\"messageval\":\"" + (s.user == null ? "login_guest" : "login_succeed")
				+ "\",\"messagestr\":\"\"},\"Variables\":{\"member_uid\":" + q(uid) + ",\"member_username\":" + q(name)
				+ ",\"formhash\":" + q(s.formhash) + ",\"hash\":" + q(s.hash) + "}}");
	}

	private static void logout(Exchange ex) throws IOException {
		Session s = session(ex.cookie(COOKIE));
		if (s == null || s.user == null || !s.formhash.equals(ex.query("formhash"))) {
			message(ex, "logout_refused", "请先登录");
		} else {
			SESSIONS.remove(s.id);
			message(ex, "logout_succeed", "您已退出");
		}
	}

	private static void registerForm(Exchange ex) throws IOException {
		Session s = newSession(ex);
		s.fields = new String[] { "u" + token(), "p" + token(), "p" + token(), "e" + token() };
		s.seccodehash = token();
		String check = "http://bbs.news.example/forum.php?mod=ajax&inajax=yes&action=";
		json(ex, "{\"data\":{\"formhash\":" + q(s.formhash)
				+ ",\"username\":{\"name\":" + q(s.fields[0]) + ",\"checkAbsUrl\":" + q(check + "checkusername&username=")
				+ "},\"password\":{\"name\":" + q(s.fields[1]) + ",\"name1\":" + q(s.fields[2])
				+ "},\"email\":{\"name\":" + q(s.fields[3]) + ",\"checkAbsUrl\":" + q(check + "checkemail&email=")
				+ "},\"seccode\":{\"seccodehash\":" + q(s.seccodehash) + ",\"name\":\"seccodeverify\",\"checkAbsUrl\":"
				+ q("http://bbs.news.example/misc.php?mod=seccode&action=check&inajax=1&idhash=" + s.seccodehash + "&secverify=")
				+ "}}}");
	}

	private static void register(Exchange ex) throws IOException {
		Session s = session(ex.cookie(COOKIE));
		String error;
		if (s == null || s.fields == null || !s.formhash.equals(ex.form("formhash"))
				|| !s.seccodehash.equals(ex.form("seccodehash"))) {
			error = "表单已过期，请重新打开注册页";
		} else if (!CAPTCHAS.containsValue(ex.form("seccodeverify"))) {
			error = "验证码错误";
		} else if ((error = nameError(ex.form(s.fields[0]))) == null && (error = emailError(ex.form(s.fields[3]))) == null) {
			String pw = ex.form(s.fields[1]);
			if (pw == null || pw.length() < 6 || !pw.equals(ex.form(s.fields[2]))) {
				error = "密码无效";
			} else {
				User u = add(String.valueOf(USERS.size() + 1), ex.form(s.fields[0]), pw, ex.form(s.fields[3]));
				s.fields = null;
				json(ex, "{\"message\":\"register_succeed\",\"data\":{\"username\":" + q(u.name) + ",\"uid\":" + q(u.uid) + "}}");
				return;
			}
		}
		json(ex, "{\"message\":" + q(error) + ",\"data\":{\"username\":\"\",\"uid\":\"\"}}");
	}

	private static String nameError(String name) {
		if (name == null || name.trim().isEmpty() || name.length() > 15) return "用户名无效";
		return USERS.containsKey(lower(name)) ? "该用户名已被注册" : null;
	}

	private static String emailError(String email) {
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Email 地址无效";
		for (User u : USERS.values()) if (u.email.equalsIgnoreCase(email)) return "该 Email 地址已被注册";
		return null;
	}

	private static User add(String uid, String name, String password, String email) {
		User u = new User();
		u.uid = uid;
		u.name = name;
		u.password = password;
		u.email = email;
		USERS.put(lower(name), u);
		return u;
	}

	static User byUid(String digits) {
		for (User u : USERS.values()) if (!digits.isEmpty() && u.uid.equals(String.valueOf(Long.parseLong(digits)))) return u;
		return null;
	}

	private static void message(Exchange ex, String val, String str) throws IOException {
		json(ex, "{\"Message\":{\"messageval\":" + q(val) + ",\"messagestr\":" + q(str) + "}}");
	}

	/** A small PNG: one bar per digit of s (a captcha, or an avatar for a uid), coloured by s. */
	private static void png(Exchange ex, String s) throws IOException {
		BufferedImage img = new BufferedImage(12 * s.length(), 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < 24; y++)
				img.setRGB(x, y, 24 - y <= 2 * (s.charAt(x / 12) - '0') + 4 && x % 12 > 2 ? s.hashCode() * 0x9E3779B1 | 0x404040 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		ex.send(200, "image/png", out.toByteArray());
	}

	private static void json(Exchange ex, String s) throws IOException {
		ex.sendText("application/json", s);
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase();
	}

	private static String token() {
		return Integer.toHexString(RND.nextInt() | 0x10000000);
	}
}
