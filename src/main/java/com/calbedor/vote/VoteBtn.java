/*
 * A button that draws a rounded black border and, while a run is active, a green bar filling left
 * to right under its text. startDownload starts a thread that raises progress by one every 100 ms
 * until it reaches 100, posting a message at each step. The handler writes the percentage as the
 * button's text. isDownload blocks a second run until the thread ends.
 */
package com.calbedor.vote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class VoteBtn extends Button {

	private Paint mPaint = null;
	private Rect progressRect = null;
	private volatile int progress = 0;
	private Paint mPaintBorder = null;

	private volatile boolean isDownload = false;
	Rect rect = new Rect();
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the view. This lets
	 * the worker thread change the text through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("update");
			VoteBtn.this.setText(progress + "%");
		}
	};

	public VoteBtn(Context context) {
		this(context, null);
	}

	public VoteBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setAntiAlias(true);

		mPaintBorder = new Paint();
		mPaintBorder.setAntiAlias(true);
		mPaintBorder.setColor(Color.BLACK);
		mPaintBorder.setStyle(Paint.Style.STROKE);
		mPaintBorder.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.getClipBounds(rect);
		if (!isDownload || progressRect == null) {
			progressRect = new Rect(rect.left + 1, rect.top - 1, 1,
					rect.bottom - 1);
		} else {

			// The bar width scales with the clip's right edge. Progress 40 on a 200-pixel clip
			// gives right = 0.4 * 200 = 80.
			progressRect.right = (int) (progress / 100f * rect.right);
			canvas.drawRect(progressRect, mPaint);

		}
		canvas.drawRoundRect(new RectF(rect), 15, 15, mPaintBorder);
		super.onDraw(canvas);
	}

	public void startDownload(String resURL) {
		if (!isDownload) {
			isDownload = true;
			internalDown(resURL);
		}

	}

	private void internalDown(final String resURL) {
		// 初始化下载进度条
		progress = 0;
		// 这里应该是去真正的服务器端获取资源
		new Thread() {
			@Override
			public void run() {
				do {
					progress++;
					mHandler.sendEmptyMessage(0);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (progress < 100);
				isDownload = false;
			}
		}.start();
	}
}
