/*
 * Trampoline for push messages: it reads the intent's data string as a URL, opens it in the web
 * view and always finishes itself. News pushes also pass a list item built from the URL, web-page
 * pushes pass only the URL and a title, and any other action opens nothing.
 */
package com.calbedor.yinchuannews;

import android.content.Intent;
import android.os.Bundle;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.types.ListItem;
import com.calbedor.yinchuannews.webview.WebViewActivity;

public class PushActivity extends TRSFragmentActivity {

	public static final String ACTION_NEWS = "com.calbedor.yinchuannews.action.NEWS";
	public static final String ACTION_WEB_PAGE = "com.calbedor.yinchuannews.action.WEB_PAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		System.out.println("Receive push message: " + intent.toURI());
		String url = intent.getDataString();
		if (ACTION_NEWS.equals(intent.getAction())) {
			ListItem item = new ListItem();
			item.setUrl(url);
			item.setTitle("推送资讯");
			Intent i = new Intent(PushActivity.this, WebViewActivity.class);
			i.putExtra(WebViewActivity.EXTRA_URL, url);
			i.putExtra("list_item", item);
			i.putExtra("title", "推送资讯");
			PushActivity.this.startActivity(i);
		} else if (ACTION_WEB_PAGE.equals(intent.getAction())) {
			Intent i = new Intent(PushActivity.this, WebViewActivity.class);
			i.putExtra(WebViewActivity.EXTRA_URL, url);
			i.putExtra("title", "推送消息");
			PushActivity.this.startActivity(i);
		}
		// Reached for every action, so the activity never stays on screen.
		finish();
	}
}
