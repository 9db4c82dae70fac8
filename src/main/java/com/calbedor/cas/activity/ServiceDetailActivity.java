/*
 * Shows one document's detail. onCreate reads the id, date and title extras, shows the loading
 * view and starts a background thread that fetches the document text by id. The thread reports
 * back only through the handler: it sends what 1 after storing the text in mData, or what 2 on an
 * IOException. On 1 the handler, running on the main thread, calls setView to parse mData and fill
 * the text views, then hides the loading view.
 */
package com.calbedor.cas.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;

import java.io.IOException;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailActivity extends TRSFragmentActivity {

	public static String EXTRA_TITLE = "title";
	public static String EXTRA_DATE = "date";
	public static String EXTRA_ID = "id";

	private String mId;
	private String mDate;
	private String mParamTitle;

	private View mLoadingView;

	private TextView mTitle, mTime, mSource, mContent;
	private TextView mTopTitle;

	private View mBack;

	private String mData;

	private Context mContext;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views that the fetch thread must not.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setView();
				mLoadingView.setVisibility(View.GONE);
				break;
			// Sent when the fetch fails.
			case 2:
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(ServiceDetailActivity.this, "数据错误！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cas_service_detail);

		mLoadingView = findViewById(R.id.loading_view);

		mTitle = (TextView) findViewById(R.id.title);
		mTime = (TextView) findViewById(R.id.time);
		mSource = (TextView) findViewById(R.id.source);
		mContent = (TextView) findViewById(R.id.content);

		mTopTitle = (TextView) findViewById(R.id.title_text);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mId = getIntent().getStringExtra(EXTRA_ID);
		mDate = getIntent().getStringExtra(EXTRA_DATE);
		mParamTitle = getIntent().getStringExtra(EXTRA_TITLE);

		// Stays visible until message 1 arrives, or message 2 when the fetch fails.
		mLoadingView.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The id extra replaces %s, so an id of 42 requests docid=42.
				String url = "http://data.example/resultapp.jsp?docid=%s";
				try {
					mData = Util.getString(mContext,
							String.format(url, mId), "UTF-8");

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * 设置内容
	 */
	private void setView() {
		try {
			// Only the first element of the result array is read. An empty array makes
			// getJSONObject(0) throw JSONException, which leaves the views unfilled.
			JSONArray arr = new JSONObject(mData).getJSONArray("result");
			// 设置字体
			mTitle.getPaint().setFakeBoldText(true);
			mTitle.setText(arr.getJSONObject(0).getString("title").trim());
			mTime.setText(mDate.trim());
			String str = arr.getJSONObject(0).getString("sitename").trim();
			// Source names longer than five characters are cut, so a seven-character name shows
			// its first five characters plus an ellipsis.
			mSource.setText(str.length() > 5 ? str.substring(0, 5) + "..." : str);
			mContent.setText(arr.getJSONObject(0).getString("doccontent"));
			str = arr.getJSONObject(0).getString("title").trim();
			str = str.length() > 8 ? str.substring(0, 8) + "..." : str;
			// The title extra wins when present. Otherwise the document title is used, cut to
			// eight characters plus an ellipsis when longer, so a twelve-character title shows
			// eight.
			mTopTitle.setText(mParamTitle != null ? mParamTitle : str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
