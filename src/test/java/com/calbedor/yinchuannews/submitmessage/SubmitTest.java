/*
 * Robolectric tests drive the report channels of the main screen from login to the finished lists,
 * against the backend the app calls. The flow tests call the helpers in order: login, then
 * channel, then page and editor. Channel rebuilds main and switches it by broadcast, and editor
 * and the started-activity checks read main, so channel must run before them. Picture tests put a
 * real JPEG behind the gallery content provider and write the crop output themselves, since no
 * crop screen runs. Other tests check the picture row adapter alone, a provider without a file
 * path, and the logged-out and stale-session paths.
 */
package com.calbedor.yinchuannews.submitmessage;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.pic.activity.PicDetailActivity;
import com.calbedor.types.Channel;
import com.calbedor.userinfo.LoginActivity;
import com.calbedor.userinfo.LoginTask;
import com.calbedor.userinfo.UserInfo;
import com.calbedor.yinchuannews.MainActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.SubmitFragment.SubmitType;
import com.calbedor.yinchuannews.submitmessage.adapters.PublicSubmitPictureAdapter;
import com.calbedor.yinchuannews.submitmessage.types.SubmitMessageItem;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest {
	/**
	 * Set by channel() on each call, so it is null until a test calls channel; editor() and every
	 * getNextStartedActivity check on it depend on that.
	 */
	MainActivity main;

	@Before
	public void startServer() {
		// Runs before every test, ahead of any request a test or its login makes.
		server();
	}

	/** 爆料: my text report is posted, then shown in everyone's list (with others') and in mine (alone); a row opens it in full. */
	@Test
	public void postTextReportThenSeeItInBothLists() throws Exception {
		// Posting needs a logged-in user; loggedOutAndChecks covers what happens without one.
		login();
		SubmitFragment f = channel("爆料");
		assertEquals("爆料", text(main.findViewById(R.id.topbar_title)));
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.pager);
		assertEquals("大家的爆料", pager.getAdapter().getPageTitle(0));
		// Page 1 holds my own reports and page 0 everyone's, as the page-title check above shows.
		pager.setCurrentItem(1);
		MySubmitFragment mine = page(f, MySubmitFragment.class);
		assertEquals("我要爆料", text(mine.getView().findViewById(R.id.btn_submit)));
		SubmitActivity a = editor(mine);
		// The nanoTime suffix makes the text unique, so the later contains() checks cannot match a
		// post left by an earlier run on the same backend.
		String content = "北门菜市场门口积水很深，过往车辆请小心 " + System.nanoTime();
		((TextView) a.findViewById(R.id.content)).setText(content);
		// The top bar's right icon is the send action of the editor.
		a.findViewById(R.id.topbar_right_icon).performClick();
		// Posting is asynchronous; the editor finishing is the sign it succeeded, and only then is
		// the toast read.
		waitFor(a::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

		pager.setCurrentItem(0);
		PublicSubmitFragment all = page(f, PublicSubmitFragment.class);
		// The public list reloads on its own; wait until the new post appears in it.
		waitFor(() -> texts(all.getView()).contains(content));
		// A post by another author (小编) in the same list shows that the public list mixes other
		// people's posts with ours.
		assertTrue(texts(all.getView()).contains("小编\n2014-03-28"));
		ListView lv = all.getListView().getRefreshableView();
		// The pull-to-refresh list adds header views, so the first data row sits at the header
		// count; the newest post, ours, is expected there.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
		Intent detail = shadowOf(main).getNextStartedActivity();
		// The started intent is built into a real detail activity, and all text in its window is
		// read as one string.
		String shown = texts(Robolectric.buildActivity(SubmitMessageDetailActivity.class, detail).setup().get().getWindow().getDecorView());
		// Passing shown as the message prints the whole screen text if the check fails.
		assertTrue(shown, shown.startsWith("爆料\nadmin\n") && shown.endsWith(content));

		pager.setCurrentItem(1);
		waitFor(() -> texts(mine.getView()).contains(content));
		// My list must hold only my posts, so the other author's post must be absent.
		assertFalse(texts(mine.getView()).contains("小编"));
	}

	/** 拍客: a gallery photo, cropped square, is uploaded and posted; the list shows it at the size asked; it opens. */
	@Test
	public void postPictureReportWithCroppedPhoto() throws Exception {
		login();
		SubmitFragment f = channel("拍客");
		((ViewPager) f.getView().findViewById(R.id.pager)).setCurrentItem(1);
		MySubmitFragment mine = page(f, MySubmitFragment.class);
		// The button text depends on the channel: 我要拍 here, 我要爆料 in the 爆料 channel.
		assertEquals("我要拍", text(mine.getView().findViewById(R.id.btn_submit)));
		SubmitActivity a = editor(mine);
		assertEquals("作品发布", text(a.findViewById(R.id.topbar_title)));
		String title = "黄河落日 " + System.nanoTime();
		((TextView) a.findViewById(R.id.title)).setText(title);
		((TextView) a.findViewById(R.id.content)).setText("傍晚在黄河边拍的 & 晚霞\n很美");
		// Sending a picture post with no picture is refused with a toast, before anything is
		// uploaded.
		a.findViewById(R.id.topbar_right_icon).performClick();
		assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());

		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		// Gallery position 0 opens a source dialog; its item 1 starts a pick, as the ACTION_PICK
		// check below confirms.
		gallery.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		ContentValues row = new ContentValues(); // a 300x200 photo in the device's gallery
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
		// Inserting into the shadow MediaStore yields a content URI, and its DATA column gives the
		// file path where the photo is written next.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = a.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File photo = new File(c.getString(0));
		// The DATA path's folder may not exist in the sandbox, so it is created before writing.
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Returning the picked URI as the pick result is what makes the editor ask for a crop.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// A product of 1 holds when aspect_x and aspect_y are both 1, so the crop is square.
		assertEquals(1, crop.intent.getIntExtra("aspect_x", 0) * crop.intent.getIntExtra("aspect_y", 0));
		Uri out = crop.intent.getParcelableExtra("output");
		// With a DATA column present, the crop reads the photo's file URI, not the content URI;
		// pickCloudPicture covers the other case.
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// getSubimage(50, 0, 200, 200) takes the centred square of the 300x200 photo: (300 − 200)
		// / 2 = 50.
		ImageIO.write(ImageIO.read(photo).getSubimage(50, 0, 200, 200), "jpg", new File(out.getPath())); // what the crop screen does
		// The crop result hands back the same output URI it was given, as the crop screen would.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", out));
		// The cropped picture joins the gallery, which now counts two entries.
		assertEquals(2, gallery.getAdapter().getCount());
		// The crop went to its own output file, so the original photo is still 300 wide.
		assertEquals(300, ImageIO.read(photo).getWidth()); // the gallery's own photo stays whole
		a.findViewById(R.id.topbar_right_icon).performClick();
		waitFor(a::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

		((ViewPager) f.getView().findViewById(R.id.pager)).setCurrentItem(0);
		PublicSubmitFragment all = page(f, PublicSubmitFragment.class);
		waitFor(() -> texts(all.getView()).contains(title));
		ListView lv = all.getListView().getRefreshableView();
		// The first data row's image loads asynchronously; wait until it has a drawable.
		ImageView img0 = (ImageView) lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.img);
		waitFor(() -> img0.getDrawable() != null);
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
		// A picture post opens PicDetailActivity rather than the text detail screen.
		Intent pic = shadowOf(main).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), pic.getComponent().getClassName());
		// The ArrImgs extra is a JSON array; its first entry is named with the post's title.
		JSONObject img = new JSONArray(pic.getStringExtra("ArrImgs")).getJSONObject(0);
		assertEquals(title, img.getString("imagename"));
		PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class, pic).setup().get();
		assertEquals("傍晚在黄河边拍的 & 晚霞\n很美", text(viewer.findViewById(R.id.descid)));
		// The image URL given to the viewer must return a square at the screen's pixel width, e.g.
		// 480x480 on a display 480 pixels wide, although a 200x200 crop was uploaded.
		BufferedImage shown = ImageIO.read(new ByteArrayInputStream(Util.doGet(img.getString("imageurl"), null).body));
		int w = main.getResources().getDisplayMetrics().widthPixels;
		assertEquals(w + "x" + w, shown.getWidth() + "x" + shown.getHeight());

		// A row click leads to PicDetailActivity, so the picture detail screen is opened directly
		// with the adapter's first item as its extra.
		Intent i = new Intent(main, SubmitPictureDetailActivity.class)
				.putExtra(SubmitPictureDetailActivity.EXTRA_SUBMIT_MESSAGE_ITEM, (SubmitMessageItem) all.getAdapter().getItem(0));
		SubmitPictureDetailActivity d = Robolectric.buildActivity(SubmitPictureDetailActivity.class, i).setup().get();
		assertTrue(texts(d.getWindow().getDecorView()).startsWith(title + "\nadmin\n"));
		assertEquals(2, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** 拍客: a picture whose provider has no file path column (a cloud photo) is cropped from its own URI. */
	@Test
	public void pickCloudPicture() {
		// The editor is built directly with the Picture type, with no login and no channel.
		SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class)
				.putExtra(SubmitActivity.EXTRA_TYPE, SubmitType.Picture)).setup().get();
		Uri picked = Uri.parse("content://photos.example/item/7");
		// The cursor has only a DISPLAY_NAME column and no DATA column, so no file path can be
		// found for the picked URI.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DISPLAY_NAME));
		c.setResults(new Object[][] { { "IMG_0007.jpg" } });
		shadowOf(a.getContentResolver()).setCursor(picked, c);
		// The add-picture handler is called directly with a null view.
		a.onBtnAddPictureClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// Lacking a file path, the crop reads the content URI itself.
		assertEquals(picked, crop.intent.getData());
		// No image is written to the output here, yet the picture still joins the gallery, giving
		// two entries.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", (Uri) crop.intent.getParcelableExtra("output")));
		assertEquals(2, ((Gallery) a.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	/** 拍客 list rows: a row made after the first is sized like it; a reused row of a post without pictures shows none. */
	@Test
	public void pictureRows() throws Exception {
		// A bare Activity hosts the list, so the adapter is tested outside the channel screens.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File jpg = new File(host.getCacheDir(), "row.jpg");
		// 200x100 matches the width and height that item() gives each picture, a 2:1 ratio.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		ListView lv = new ListView(host);
		host.setContentView(lv);
		PublicSubmitPictureAdapter adapter = new PublicSubmitPictureAdapter(host);
		adapter.add(item("file://" + jpg));
		lv.setAdapter(adapter);
		// Idling lays out the first row before the second item is added, so the second row is made
		// after the first.
		ShadowLooper.idleMainLooper();
		adapter.add(item("file://" + jpg));
		adapter.notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		ImageView img0 = (ImageView) lv.getChildAt(0).findViewById(R.id.img), img1 = (ImageView) lv.getChildAt(1).findViewById(R.id.img);
		// The image keeps the picture's 2:1 ratio across the row's inner width: with a 480-wide
		// list and 16 padding, 480 − 32 = 448, so the height is 224.
		assertEquals(lv.getWidth() - 2 * lv.getChildAt(0).getPaddingLeft(), 2 * img0.getHeight());
		assertEquals(img0.getWidth() + "x" + img0.getHeight(), img1.getWidth() + "x" + img1.getHeight());
		waitFor(() -> img0.getDrawable() != null && img1.getDrawable() != null);

		// The list is emptied and refilled with one post without pictures, whose row reuses the
		// old row view; its image must collapse to height 0.
		adapter.clear();
		adapter.add(item(null));
		adapter.notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		assertEquals(0, lv.getChildAt(0).findViewById(R.id.img).getHeight());
	}

	/**
	 * A null url gives an item with empty content and no pictures; otherwise it gets one 200x100
	 * picture at that url.
	 */
	private static SubmitMessageItem item(String url) {
		SubmitMessageItem item = new SubmitMessageItem();
		item.setContent("");
		if (url != null) {
			SubmitMessageItem.PictureInfo p = new SubmitMessageItem.PictureInfo();
			p.url = url;
			p.width = 200;
			p.height = 100;
			item.getPictureList().add(p);
		}
		return item;
	}

	/** Logged out, my list and its button lead to login; empty text is refused; an expired session logs out to login. */
	@Test
	public void loggedOutAndChecks() {
		// No login here, so the report screens see a logged-out user.
		SubmitFragment f = channel("爆料");
		((ViewPager) f.getView().findViewById(R.id.pager)).setCurrentItem(1);
		MySubmitFragment mine = page(f, MySubmitFragment.class);
		// Logged out, the submit button opens LoginActivity instead of the editor.
		mine.getView().findViewById(R.id.btn_submit_message).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Refreshing my list while logged out shows the 请先登录 dialog instead of loading.
		mine.getListView().setRefreshing();
		ShadowLooper.idleMainLooper();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// -1 is DialogInterface.BUTTON_POSITIVE; it too leads to LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class,
				new Intent(main, SubmitActivity.class).putExtra(SubmitActivity.EXTRA_TYPE, SubmitType.Message)).setup().get();
		// The Message type shows no picture gallery.
		assertEquals(View.GONE, a.findViewById(R.id.gallery).getVisibility());
		a.findViewById(R.id.topbar_right_icon).performClick();
		// Empty text is refused with a toast before anything is sent.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// A logged-in user with a form hash the backend will not accept is saved, so the post goes
		// out and is rejected.
		UserInfo.setUid("1");
		UserInfo.setFormHash("stale");
		UserInfo.setHasLogin(true);
		UserInfo.save(a);
		((TextView) a.findViewById(R.id.content)).setText("路灯不亮了");
		a.findViewById(R.id.topbar_right_icon).performClick();
		// On that rejection the app logs out and opens LoginActivity, while the editor stays open
		// with its text.
		waitFor(() -> !UserInfo.hasLogin());
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	/** The main screen switched to a channel, as its menu does. */
	private SubmitFragment channel(String title) {
		// Each call builds a fresh MainActivity; if no channel title matches, no broadcast is sent
		// and the cast returns whatever the container already holds.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Channel c : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			if (c.getTitle().equals(title)) {
				main.sendBroadcast(new Intent(SlidingMenuMainActivity.ACTION_SWITCH_MENU).putExtra("channel", c));
			}
		}
		// Idling delivers the switch broadcast and runs the resulting fragment change before the
		// container is read.
		ShadowLooper.idleMainLooper();
		return (SubmitFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static <T extends Fragment> T page(SubmitFragment f, Class<T> type) {
		// Idling first lets the pager attach its child fragments; the class must match exactly,
		// and if none matches an AssertionError names the class.
		ShadowLooper.idleMainLooper();
		for (Fragment p : f.getChildFragmentManager().getFragments()) if (p.getClass() == type) return type.cast(p);
		throw new AssertionError(type);
	}

	/** The editor that my list's button opens. */
	private SubmitActivity editor(MySubmitFragment mine) {
		// Uses main, so channel() must have run; the intent the button starts is built into a real
		// editor.
		mine.getView().findViewById(R.id.btn_submit_message).performClick();
		return Robolectric.buildActivity(SubmitActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void login() throws Exception {
		// A throwaway activity supplies the context for the code request and the LoginTask.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The backend's JSON answer holds the login code as the first element of its data array.
		String code = new JSONObject(Util.getString(host, "http://forum.example/apicode/getcode.php", "utf-8")).getJSONArray("data").getString(0);
		new LoginTask(host).execute("admin", "admin888", code);
		// LoginTask runs asynchronously; wait until UserInfo reports a login.
		waitFor(UserInfo::hasLogin);
	}
}
