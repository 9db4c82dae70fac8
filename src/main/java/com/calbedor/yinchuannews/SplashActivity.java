/*
 * Splash screen that shows a locally cached background image, spins a loading indicator and
 * refreshes the cached image from a remote JSON feed. onCreate draws whatever file is already on
 * external storage. showView then fetches the feed, and when its ad URL differs from the stored
 * one, a background thread downloads the image over the file. On success the handler records the
 * new URL through setSplashSp, so the new image appears on a later launch, not the current one.
 */
package com.calbedor.yinchuannews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.calbedor.userinfo.types.PreRegisterInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SplashActivity extends com.calbedor.app.SplashActivity {
	private Context mContext = this;
	private static final String mBgImageUrl = "http://www.citynews.example/mobile/appjzt/index.json";

	public static final String mBgImageFilePath = Environment
			.getExternalStorageDirectory().getPath() + "/";
	private String mBgImageName = "";

	/**
	 * Created on the main thread, so messages from the download thread are handled there. A what
	 * of 1 carries the downloaded URL; any other value means failure and is dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setSplashSp(msg.getData().getString("url"));
				break;
			default:// msg.what == 2
				break;
			}
		}
	};

	ImageView mBgImageView;
	EditText secCode;
	ImageView secCodeImg;
	ImageView loading;
	PreRegisterInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mBgImageView = (ImageView) findViewById(R.id.bgimageId);
		setNewSplashImage();
		loading = (ImageView) findViewById(R.id.loading);
		// Posted so that the view has been laid out, and its width and height are known, before
		// they are used as the pivot.
		loading.post(new Runnable() {

			@Override
			public void run() {
				// Ten full turns over 8000 ms, played once plus ten repeats, which makes eleven
				// runs in total.
				RotateAnimation anim = new RotateAnimation(0, 360 * 10,
						loading.getWidth() / 2, loading.getHeight() / 2);
				anim.setDuration(10 * 800);
				anim.setRepeatCount(10);
				loading.startAnimation(anim);
			}
		});
	}

	private void setNewSplashImage() {
		File splashFile = new File(mBgImageFilePath + "ycNewsSplash.png");
		if (splashFile.exists()) {
			try {
				FileInputStream fs = new FileInputStream(splashFile);
				Bitmap bitmap = BitmapFactory.decodeStream(fs);
				fs.close();
				mBgImageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getBgImage() {
		new RemoteDataService(mContext).loadJSON(mBgImageUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String adUrl = json.getString("ad_url");
					String oldAdUrl = getSplashSpValue();
					// Comparing with the stored URL skips the download when the image has not
					// changed.
					if (!oldAdUrl.equals(adUrl)) {
						new DownloadImgThread(adUrl).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String url) {
				super.onError(url);
			}
		});
	}

	private boolean downloadBgImg(String url) {
		boolean result = false;
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A content length of -1 means unknown and still passes; only an explicit zero is
			// rejected.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					&& httpResponse.getEntity().getContentLength() != 0) {
				File file = new File(mBgImageFilePath + "ycNewsSplash.png");
				BufferedOutputStream outputStream = new BufferedOutputStream(
						new FileOutputStream(file));

				InputStream inputStream = httpResponse.getEntity().getContent();
				byte[] buffer = new byte[1024];
				int count = 0;
				try {
					while ((count = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, count);
					}
					outputStream.flush();
					result = true;
				} finally {
					inputStream.close();
					outputStream.close();
					// If copying throws before result is set, the partial file is removed, so a
					// later launch does not decode a half-written image.
					if (!result) file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void showView(boolean isCorrectData) {
		// Starts the feed request before handing over to the base class.
		getBgImage();
		super.showView(isCorrectData);
	}

	@Override
	protected void showMain() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
	}

	class DownloadImgThread extends Thread {
		String mUrl;

		public DownloadImgThread(String url) {
			mUrl = url;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;// 下载失败
			// Runs the blocking download here, off the main thread, and reports the outcome
			// through the handler.
			if (downloadBgImg(mUrl)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", mUrl);
				message.setData(bundle);
				message.what = 1;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is consumed; repeated events from a held key reach the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStop() {
		loading.clearAnimation();
		super.onStop();
	}

}
