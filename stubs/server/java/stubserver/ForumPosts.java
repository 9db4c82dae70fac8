// Stands in for the forum's thread service (Discuz!-style, with the portal's json block api): picture uploads
// (kept with a new aid), new threads per board (author from the session cookie, attachments from [attachimg]),
// the board lists of api.php (block bid -> board fid, paged, by uid, pictures scaled to the size asked).
// Seed threads come from data forum/threads.txt ("fid|uid|dateline|subject|message").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Keeps threads and uploaded pictures in memory and answers upload, new-thread, board-list and
 * picture requests through handle, which Forum calls under its lock. An upload from a signed-in
 * session with matching formhash and hash is stored with the next aid, its list position plus one,
 * owned by the uploader. A new thread stores its message without the [attachimg] tags and attaches
 * each tagged aid that the poster owns and describes in the form; every tagged aid loses its owner
 * entry, so it attaches at most once. Board lists run newest first and paged.
 */
public class ForumPosts {
	public static class Thread {
		public int fid;
		public String uid, author, subject, message;
		public long dateline;
		public final List<Integer> aids = new ArrayList<>();
	}

	private static final List<Integer> BOARDS = Arrays.asList(110, 111, 49), BLOCKS = Arrays.asList(65, 66); // list bid BLOCKS[i] -> fid BOARDS[i]
	private static final Pattern ATTACH = Pattern.compile("\\s*\\[attachimg\\](\\d+)\\[/attachimg\\]");
	private static final List<Thread> THREADS = new ArrayList<>();
	private static final List<BufferedImage> IMAGES = new ArrayList<>(); // aid - 1 -> image
	private static final Map<Integer, String> OWNERS = new HashMap<>(); // aid -> uid

	static {
		for (String line : Data.text("forum/threads.txt").split("\n")) {
			String[] f = line.trim().split("\\|");
			if (f.length == 5) add(Integer.parseInt(f[0]), f[1], Forum.byUid(f[1]).name, Long.parseLong(f[2]), f[3], f[4]);
		}
	}

	/** The threads of a board (fid), oldest first. */
	public static List<Thread> board(int fid) {
		synchronized (Forum.class) {
			List<Thread> l = new ArrayList<>();
			for (Thread t : THREADS) if (t.fid == fid) l.add(t);
			return l;
		}
	}

	/** Answers the requests of this service; false for any other. Called with the Forum lock held. */
	static boolean handle(Exchange ex) throws IOException {
		String p = ex.path(), module = ex.query("module");
		if (p.matches("/api/mobile/(index\\.php)?") && "forumupload".equals(module)) upload(ex);
		else if (p.equals("/api/mobile/index.php") && "newthread".equals(module)) newThread(ex);
		else if (p.equals("/api.php") && "json".equals(ex.query("mod"))) list(ex);
		else if (p.equals("/forum.php") && "image".equals(ex.query("mod"))) image(ex);
		else return false;
		return true;
	}

	private static void upload(Exchange ex) throws IOException {
		Forum.Session s = Forum.session(ex.cookie(Forum.COOKIE));
		byte[] file = ex.part("Filedata");
		BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
		if (s == null || s.user == null || !s.formhash.equals(ex.query("formhash")) || !s.hash.equals(ex.partText("hash"))) {
			ex.sendText("text/plain", "DISCUZUPLOAD|-1|0||0");
		} else if (img == null) {
			ex.sendText("text/plain", "DISCUZUPLOAD|11|0||0");
		} else {
			IMAGES.add(img);
			OWNERS.put(IMAGES.size(), s.user.uid);
			ex.sendText("text/plain", "DISCUZUPLOAD|0|" + IMAGES.size() + "|1|0");
		}
	}

	private static void newThread(Exchange ex) throws IOException {
		Forum.Session s = Forum.session(ex.cookie(Forum.COOKIE));
		int fid = Integer.parseInt(ex.query("fid"));
		String subject = ex.form("subject"), message = ex.form("message");
		if (s == null || !s.formhash.equals(ex.form("formhash")) || s.user == null && fid != 49) {
			message(ex, "login_nopermission", "您需要先登录才能继续本操作");
		} else if (!BOARDS.contains(fid)) {
			message(ex, "forum_nonexistence", "指定的版块不存在");
		} else if (subject == null || subject.trim().isEmpty() || message == null || message.trim().isEmpty()) {
			message(ex, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
		} else {
			Thread t = add(fid, s.user == null ? "0" : s.user.uid, s.user == null ? "游客" : s.user.name,
					System.currentTimeMillis() / 1000, subject, ATTACH.matcher(message).replaceAll(""));
			for (Matcher m = ATTACH.matcher(message); m.find(); ) {
				int aid = Integer.parseInt(m.group(1));
				if (t.uid.equals(OWNERS.remove(aid)) && ex.form("attachnew[" + aid + "][description]") != null) t.aids.add(aid);
			}
			message(ex, "post_newthread_succeed", "主题已发布");
		}
	}

	private static void list(Exchange ex) throws IOException {
		int bid = BLOCKS.indexOf(num(ex.query("bid"), 0));
		String uid = ex.query("uid");
		int size = Math.max(1, num(ex.query("pagesize"), 10)), page = Math.max(1, num(ex.query("currpage"), 1));
		int w = num(ex.query("imageWidth"), 0), h = num(ex.query("imageHeight"), 0);
		List<Thread> all = new ArrayList<>();
		for (Thread t : bid < 0 ? new ArrayList<Thread>() : board(BOARDS.get(bid))) if (uid == null || uid.equals(t.uid)) all.add(0, t);
		JsonArray list = new JsonArray();
		for (Thread t : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
			JsonObject o = new JsonObject();
			o.addProperty("subject", t.subject);
			o.addProperty("message", t.message.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br />"));
			o.addProperty("dateline", t.dateline);
			o.addProperty("author", t.author);
			o.addProperty("authorid", t.uid);
			String u = String.format("%06d", Long.parseLong(t.uid));
			o.addProperty("avatar_big", "http://forum.example/uc_server/data/avatar/000/" + u.substring(0, 2) + "/" + u.substring(2, 4) + "/" + u.substring(4) + "_avatar_big.jpg");
			JsonArray imgs = new JsonArray();
			for (int aid : t.aids) {
				BufferedImage img = IMAGES.get(aid - 1);
				int iw = w > 0 ? w : img.getWidth(), ih = h > 0 ? Math.min(h, iw * img.getHeight() / img.getWidth()) : img.getHeight();
				JsonObject i = new JsonObject();
				i.addProperty("imageAbsUrl", "http://bbs.forum.example/forum.php?mod=image&aid=" + aid + "&size=" + iw + "x" + ih);
				i.addProperty("imageWidth", iw);
				i.addProperty("imageHeight", ih);
				imgs.add(i);
			}
			o.add("imagelist", imgs);
			list.add(o);
		}
		JsonObject r = new JsonObject();
		r.addProperty("currpage", page);
		r.addProperty("totalpage", Math.max(1, (all.size() + size - 1) / size));
		r.add("forumlist", list);
		ex.sendText("application/json", r.toString());
	}

	/** An uploaded picture, scaled to the size asked ("WxH"). */
	private static void image(Exchange ex) throws IOException {
		int aid = num(ex.query("aid"), 0);
		String[] size = String.valueOf(ex.query("size")).split("x");
		if (aid < 1 || aid > IMAGES.size() || size.length != 2) {
			ex.send(404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage out = new BufferedImage(num(size[0], 1), num(size[1], 1), BufferedImage.TYPE_INT_RGB);
		out.createGraphics().drawImage(IMAGES.get(aid - 1), 0, 0, out.getWidth(), out.getHeight(), null);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", b);
		ex.send(200, "image/jpeg", b.toByteArray());
	}

	private static Thread add(int fid, String uid, String author, long dateline, String subject, String message) {
		Thread t = new Thread();
		t.fid = fid;
		t.uid = uid;
		t.author = author;
		t.dateline = dateline;
		t.subject = subject;
		t.message = message;
		THREADS.add(t);
		return t;
	}

	private static int num(String s, int dflt) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static void message(Exchange ex, String val, String str) throws IOException {
		JsonObject m = new JsonObject(), r = new JsonObject();
		m.addProperty("messageval", val);
		m.addProperty("messagestr", str);
		r.add("Message", m);
		ex.sendText("application/json", r.toString());
	}
}
