/*
 * Shows one submitted item passed in the launch intent: its title, nick and date in fixed views,
 * then a list whose first row is the text content and whose remaining rows are its pictures, each
 * loaded by ImageDownloader. onCreate reads the item, sets the layout, injects the views and only
 * then attaches the adapter, which reads mItem on every call.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.util.ImageDownloader;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.types.SubmitMessageItem;

public class SubmitPictureDetailActivity extends TRSFragmentActivity {

	public static final String EXTRA_SUBMIT_MESSAGE_ITEM = "submit_message_item";
	private SubmitMessageItem mItem;

	@InjectView(R.id.title)
	TextView mTitle;

	@InjectView(R.id.nick)
	TextView mNick;

	@InjectView(R.id.time)
	TextView mTime;

	@InjectView(R.id.list)
	ListView mList;

	/**
	 * Row 0 is the content string and row n is the URL of picture n-1, so the count is pictures
	 * plus one; a post with two pictures has three rows.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mItem.getPictureList().size() + 1;
		}

		@Override
		public String getItem(int position) {
			return position == 0 ? mItem.getContent()
					: mItem.getPictureList().get(position - 1).url;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			return position == 0 ? getContentView(item, convertView, parent)
					: getImageView(item, convertView, parent);
		}

		public View getContentView(String content, View view, ViewGroup parent) {
			TextView textView = null;
			// Recycled views can be either kind, so a view is reused only if its class matches the
			// row; otherwise a fresh one is inflated.
			if (view != null && view instanceof TextView) {
				textView = (TextView) view;
			} else {
				textView = (TextView) getLayoutInflater().inflate(R.layout.submit_picture_content_view, parent, false);
			}
			textView.setText(content);
			return textView;
		}

		public View getImageView(String url, View view, ViewGroup parent) {
			ImageView imageView = null;
			if (view != null && view instanceof ImageView) {
				imageView = (ImageView) view;
			} else {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.submit_picture_image_view, parent, false);
			}
			// Clears any picture left on a recycled view so the previous row's image is not shown
			// while the new one loads.
			imageView.setImageResource(0);
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(url, imageView).start();
			return imageView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mItem = (SubmitMessageItem) getIntent().getSerializableExtra(EXTRA_SUBMIT_MESSAGE_ITEM);

		// 检查必要数据
		if (mItem == null) {
			// Without the item the adapter has nothing to read, so the activity closes before any
			// layout is set.
			finish();
			return;
		}

		setContentView(R.layout.submit_picture_detail);
		// Must follow setContentView, because injection looks the views up in the layout just set.
		ButterKnife.inject(this);

		// 初始化标题组件
		mTitle.setText(mItem.getTitle());

		// 初始化时间组件
		mTime.setText(mItem.getDate());

		// 初始化昵称组件
		mNick.setText(mItem.getNick());

		mList.setAdapter(mAdapter);
	}
}
