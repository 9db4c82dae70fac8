/*
 * Opens an article in a WebView: the page comes from the EXTRA_URL extra, while the ListItem extra
 * supplies the title, summary, picture and date used for read history, collecting and sharing. The
 * collect icon toggles a CollectItem and is redrawn from the stored state after each change.
 */
package com.calbedor.yinchuannews.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.collect.CollectItem;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.share.GoShare;
import com.calbedor.types.ListItem;
import com.calbedor.yinchuannews.R;

/**
 * The article page: shows EXTRA_URL under the "title" extra; the "list_item" it was opened from is
 * marked read and can be collected ("新闻") and shared.
 */
public class WebViewActivity extends TRSFragmentActivity {
	public static final String EXTRA_URL = "url";

	private ListItem mItem;
	private ImageView mCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItem = (ListItem) getIntent().getSerializableExtra("list_item");
		// Without a ListItem extra, a new one holding only the URL is used, so later calls on
		// mItem have an object; its other fields stay unset.
		if (mItem == null) {
			mItem = new ListItem();
			mItem.setUrl(getIntent().getStringExtra(EXTRA_URL));
		}
		setContentView(R.layout.web_view_fragment);
		WebView webView = (WebView) findViewById(R.id.web_view);
		// A WebViewClient keeps links that the page opens inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		ReadHistoryManager.getInstance(this).setRead(mItem);

		mCollect = (ImageView) findViewById(R.id.collectionimgid);
		showCollected();
		mCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectItem item = collectItem();
				// hasCollect decides between delete and insert, so each click flips the stored
				// state.
				if (CollectItem.hasCollect(WebViewActivity.this, item)) {
					CollectItem.delete(WebViewActivity.this, item);
				} else {
					CollectItem.insert(WebViewActivity.this, item);
				}
				showCollected();
			}
		});
		findViewById(R.id.shareimgid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoShare(WebViewActivity.this, mItem.getTitle(), mItem.getSummary(), mItem.getImgUrl(),
						getIntent().getStringExtra(EXTRA_URL)).shareStart();
			}
		});
	}

	@Override
	public String getTopBarTitle() {
		return getIntent().getStringExtra("title");
	}

	/**
	 * A new CollectItem is built for every check from the current item and the URL extra, with the
	 * type "新闻".
	 */
	private CollectItem collectItem() {
		CollectItem item = new CollectItem();
		item.setType("新闻");
		item.setTitle(mItem.getTitle());
		item.setUrl(getIntent().getStringExtra(EXTRA_URL));
		item.setPic(mItem.getImgUrl());
		item.setTime(mItem.getDate());
		return item;
	}

	private void showCollected() {
		mCollect.setImageResource(CollectItem.hasCollect(this, collectItem()) ? R.drawable.icon_b_collected
				: R.drawable.icon_b_collect);
	}
}
