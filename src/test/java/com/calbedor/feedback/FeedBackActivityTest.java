/*
 * Checks the feedback screen for a guest user. The top-bar send icon first answers empty text with
 * a toast. With text entered, it posts a thread and finishes the activity. The test then reads the
 * last thread recorded on board 49 and compares its message, subject and author.
 */
package com.calbedor.feedback;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.calbedor.userinfo.UserInfo;
import com.calbedor.yinchuannews.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ForumPosts;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	/** A guest's feedback: empty text is refused; then the text goes, as a guest thread, to the feedback board. */
	@Test
	public void sendFeedbackAsGuest() {
		server();
		assertFalse(UserInfo.hasLogin());
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals("意见反馈", text(a.findViewById(R.id.topbar_title)));
		a.findViewById(R.id.topbar_right_icon).performClick();
		assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the message unique, so the last thread on the board can be tied to this
		// run even if earlier runs left threads.
		String text = "夜间模式的按钮太小了 " + System.nanoTime();
		((TextView) a.findViewById(R.id.edit)).setText(text);
		a.findViewById(R.id.topbar_right_icon).performClick();
		// Polls until the activity finishes, after which the success toast is expected.
		waitFor(a::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<ForumPosts.Thread> board = ForumPosts.board(49);
		ForumPosts.Thread t = board.get(board.size() - 1);
		assertEquals(text, t.message);
		// The subject is the message's first five characters, so "夜间模式的按钮..." gives "夜间模式的".
		assertEquals("夜间模式的", t.subject);
		assertEquals("游客", t.author);
	}
}
