/*
 * Hosts a standalone WebView browser whose page is found in two steps: the URL extra names a JSON
 * resource that RemoteDataService loads, and that resource's webURL field gives the page actually
 * shown. onCreate checks the extra first. initView then wires the views and listeners before
 * initData starts the load, because the callback needs mWebView. Only http and https pages are
 * loaded; other schemes and malformed JSON show a toast. While the page loads, the chrome client
 * drives the progress bar, and downloads are handed to another app through a view intent.
 */
package com.calbedor.cas.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 独立的webview浏览器
 * 
 */
public class WebCasViewActivity extends TRSFragmentActivity {

	public static String EXTRA_URL = "URL";

	private WebView mWebView;
	private ProgressBar mProgress;
	private ImageView mBackBtn;
	private Context mContext = this;
	private String mUrl;
	private String mShowWebUrl;
	/**
	 * Instead of downloading inside the WebView, the download URL is passed to whatever activity
	 * handles ACTION_VIEW for it.
	 */
	DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	WebChromeClient chromeListen = new WebChromeClient() {

		public void onProgressChanged(WebView view, int progress) {
			// The bar shows while progress is below 100. At 100 it is hidden and the page script
			// setPicSize is called with a fixed 350 by 350 size.
			if (progress < 100) {
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(progress);
			} else {
				mProgress.setProgress(progress);
				mProgress.setVisibility(View.GONE);
				int currentWidth = (int) getmWidth(); // 根据具体情况设置获取的宽度
				int currentHeigth = (int) getmHeight(); // 同上
				// 调用页面脚本设置图片尺寸
				mWebView.loadUrl("javascript:setPicSize(350,350)");
			}
			super.onProgressChanged(view, progress);
		}
	};

	View.OnClickListener backListen = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		ImageView backImg = (ImageView) findViewById(R.id.back);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText
				.setText(getIntent().getStringExtra("TITLE") == null ? "新闻"
						: getIntent().getStringExtra("TITLE"));
		mUrl = getIntent().getExtras().getString(EXTRA_URL);
		// A missing or empty extra stops setup here, so only the toast and the title bar appear
		// and nothing is loaded.
		if (mUrl == null || mUrl.length() == 0) {
			Toast.makeText(mContext, "数据错误！", Toast.LENGTH_LONG).show();
			return;
		}
		initView();
		initData();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.web_view);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mBackBtn = (ImageView) findViewById(R.id.back);
		// Replaces the listener set on the same back view in onCreate; both listeners just finish
		// the activity.
		mBackBtn.setOnClickListener(backListen);
		mWebView.setDownloadListener(downloadListener);
		mWebView.setWebChromeClient(chromeListen);
	}

	private void initData() {
		RemoteDataService dataService = new RemoteDataService(mContext);
		dataService.loadJSON(mUrl, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String webUrl = obj.getString("webURL");
					// An empty webURL returns silently with no toast, unlike a bad scheme or
					// malformed JSON.
					if (webUrl == null || webUrl.length() == 0) {
						return;
					}
					// Uri.getScheme returns null for a relative string such as page.html. That
					// string is rejected along with schemes like file or javascript.
					String scheme = Uri.parse(webUrl).getScheme();
					if (scheme == null
							|| !("http".equalsIgnoreCase(scheme) || "https"
									.equalsIgnoreCase(scheme))) {
						Toast.makeText(mContext, "数据错误！", Toast.LENGTH_LONG).show();
						return;
					}
					mShowWebUrl = webUrl;
					mWebView.loadUrl(mShowWebUrl);
					// 开启JavaScript
					mWebView.getSettings().setJavaScriptEnabled(true);
				} catch (JSONException e) {
					Toast.makeText(mContext, "数据错误！", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 用于交互的代码
	 * 
	 */
	class JSFunction {

		public JSFunction() {
			mWebView.loadUrl("javascript:setPicSize();");
		}

	}

}
